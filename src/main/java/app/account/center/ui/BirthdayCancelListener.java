/*
 * Handles the negative button of the birthday picker dialog by passing "cancel" to AthenaImpl's
 * modifyBirthdayCl, holding the Context only through a weak reference so this listener does not
 * keep it reachable.
 */
package app.account.center.ui;

import android.content.Context;
import android.content.DialogInterface;

import java.lang.ref.WeakReference;

import tech.palm.lib.athena.AthenaImpl;

/**
 * Cancel listener for birthday picker
 * Weak reference for Context/Activity
 */
public class BirthdayCancelListener implements DialogInterface.OnClickListener {
    public final WeakReference contextRef;

    /**
     * The holder argument is accepted but not stored; only the context reference is kept.
     */
    public BirthdayCancelListener(BirthdayHolder holder, WeakReference context) {
        contextRef = context;
    }

    public void onClick(DialogInterface dialog, int which) {
        Context ctx = (Context) contextRef.get();
        // The referent may already have been collected, in which case the click is not reported.
        if (ctx != null) {
            AthenaImpl.getInstance(ctx).modifyBirthdayCl("cancel");
        }
    }
}
