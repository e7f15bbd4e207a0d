/*
 * Handles the positive button of the birthday picker. It passes "confirm" to AthenaImpl while the
 * weakly held Context is still available, then hands the string last stored in the shared
 * BirthdayHolder to the person-info presenter's updateBirthday.
 */
package app.account.center.ui;

import android.content.Context;
import android.content.DialogInterface;

import java.lang.ref.WeakReference;

import tech.palm.lib.athena.AthenaImpl;

/**
 * Confirm listener for birthday picker
 * Weak reference for Context/Activity
 */
public class BirthdayConfirmListener implements DialogInterface.OnClickListener {
    public final BirthdayHolder holder;
    public final WeakReference contextRef;

    public BirthdayConfirmListener(BirthdayHolder holder, WeakReference context) {
        this.holder = holder;
        contextRef = context;
    }

    public void onClick(DialogInterface dialog, int which) {
        Context ctx = (Context) contextRef.get();
        if (ctx != null) {
            AthenaImpl.getInstance(ctx).modifyBirthdayCl("confirm");
        }
        // Precondition: a listener set on the holder must be a PersonInfoCallback, because it is
        // cast to reach the activity and its presenter.
        BirthdayHolder.BirthdayListener listener = holder.listener;
        if (listener != null) {
            // This stays null if setBirthday was never called, for example when no date change
            // reached the holder.
            String birthday = holder.birthday;
            ((PersonInfoCallback) listener).activity.presenter.updateBirthday(birthday);
        }
    }
}
