/*
 * Serves as a VerifyPwdDialog callback for the person-info activity. It stores the activity and
 * the dialog and defines no callback methods itself.
 */
package app.account.center.ui;

import com.transsion.xuanniao.account.center.view.PersonInfoActivity;

import app.pwd.verify.VerifyPwdDialog;

/**
 * Callback for VerifyPwdDialog used by PersonInfoActivity
 */
public class PersonInfoListener implements VerifyPwdDialog.Callback {
    public final PersonInfoActivity activity;
    public final VerifyPwdDialog dialog;

    public PersonInfoListener(PersonInfoActivity activity, VerifyPwdDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

}
