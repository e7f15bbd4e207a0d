/*
 * Clears the host NickNameDialog's dialog field when the dialog closes, so later code finds null
 * instead of the closed dialog.
 */
package app.account.popup;

import android.content.DialogInterface;

public class DismissListener implements DialogInterface.OnDismissListener {

    public final NickNameDialog host;

    public DismissListener(NickNameDialog dialog) {
        this.host = dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        host.dialog = null;
    }
}
