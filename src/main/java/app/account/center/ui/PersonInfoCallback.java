/*
 * One object that serves as the callback for several PersonInfoActivity dialogs and only carries
 * the activity; the account id and signature handlers reach that activity by casting their
 * callback to this class.
 */
package app.account.center.ui;

import com.transsion.xuanniao.account.center.view.PersonInfoActivity;

public class PersonInfoCallback implements AccountIdDialog.AccountIdCallback, NameDialogHolder.NameEditCallback,
        SexDialogHolder.SexPickCallback, BirthdayHolder.BirthdayListener, AutographDialog.AutographCallback {
    public final PersonInfoActivity activity;

    public PersonInfoCallback(PersonInfoActivity activity) {
        this.activity = activity;
    }
}
