/*
 * Negative-button handler for the nickname dialog that records a "cancel" event through the
 * analytics singleton while the context is still reachable.
 */
package app.account.popup;

import android.content.Context;
import android.content.DialogInterface;

import java.lang.ref.WeakReference;

import tech.palm.lib.athena.AthenaImpl;

public class NicknameCancelListener implements DialogInterface.OnClickListener {

    public final WeakReference contextRef;

    public NicknameCancelListener(NickNameDialog nickNameDialog, WeakReference contextRef) {
        this.contextRef = contextRef;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {

        // The weak reference may already be cleared, in which case no event is recorded.
        if (contextRef.get() != null) {
            AthenaImpl.getInstance((Context) contextRef.get()).modifyNicknameCl("cancel");
        }
    }
}
