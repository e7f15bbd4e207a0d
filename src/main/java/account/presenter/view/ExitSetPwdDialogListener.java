/*
 * Dialog button handler that only sends the exitSetPwdPopCl event with "noexit".
 * LogoutDialogListener sends "exit" and SetPwdClickListener sends "setpwd".
 */
package account.presenter.view;

import android.content.DialogInterface;

import tech.palm.lib.athena.AthenaImpl;

public class ExitSetPwdDialogListener implements DialogInterface.OnClickListener {
    public final AccountDialogHelper helper;

    public ExitSetPwdDialogListener(AccountDialogHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AthenaImpl.getInstance(helper.activity).exitSetPwdPopCl("noexit");
    }
}
