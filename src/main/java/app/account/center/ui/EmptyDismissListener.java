/*
 * A dismiss listener that does nothing on dismissal; the BirthdayHolder argument is ignored.
 */
package app.account.center.ui;

import android.content.DialogInterface;

/**
 * No-op dismiss listener
 */
public class EmptyDismissListener implements DialogInterface.OnDismissListener {

    public EmptyDismissListener(BirthdayHolder holder) {
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }
}
