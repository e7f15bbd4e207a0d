/*
 * Confirm-button handler for the nickname dialog. It records a "confirm" event, hands the text in
 * the host's nickNameInput to the host's listener and then dismisses host.dialog.
 */
package app.account.popup;

import android.content.Context;
import android.view.View;

import java.lang.ref.WeakReference;

import tech.palm.lib.athena.AthenaImpl;

public class NicknameConfirmListener implements View.OnClickListener {

    public final NickNameDialog host;
    public final WeakReference contextRef;

    public NicknameConfirmListener(NickNameDialog dialog, WeakReference contextRef) {
        this.host = dialog;
        this.contextRef = contextRef;
    }

    @Override
    public void onClick(View view) {
        if (contextRef.get() != null) {
            AthenaImpl.getInstance((Context) contextRef.get()).modifyNicknameCl("confirm");
        }
        // The nickname is passed only when a listener is set, but the dialog is dismissed in
        // either case.
        if (host.listener != null) {
            host.listener.onNickNameInputFinish(host.nickNameInput.getText());
        }
        host.dialog.dismiss();
    }
}
