/*
 * Handles the signature dialog's confirm button: it logs the click, sends the typed text to the
 * activity's presenter through updateSignature when a callback is set, and then dismisses the
 * dialog if it is showing.
 */
package app.account.center.ui;

import android.view.View;

import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;

import tech.palm.lib.athena.AthenaImpl;

public class AutographConfirmListener implements View.OnClickListener {
    public final AutographDialog dialog;
    public final BaseActivity activity;

    public AutographConfirmListener(AutographDialog dialog, BaseActivity activity) {
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        AthenaImpl.getInstance(activity).modifyAutographCl("confirm");
        // The callback must be a PersonInfoCallback; without one, the text is not sent, but the
        // dialog still closes.
        if (dialog.callback != null) {
            ((PersonInfoCallback) dialog.callback).activity.presenter.updateSignature(dialog.inputField.getText().toString());
        }
        if (dialog.dialog != null && dialog.dialog.isShowing()) {
            dialog.dialog.dismiss();
        }
    }
}
