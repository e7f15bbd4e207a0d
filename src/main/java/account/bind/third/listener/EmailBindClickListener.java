/*
 * Handles the email entry in a prompt dialog by logging two analytics events, opening
 * ManageEmailActivity for the current account and then closing the dialog. The email is read from
 * the shared AccountStore record and the account id from the activity's bindPresenter. The result
 * returns to TripartiteListActivity under its emailRequestCode.
 */
package account.bind.third.listener;

import android.content.Intent;
import android.view.View;

import com.transsion.widgetslib.dialog.PromptDialog;
import com.transsion.xuanniao.account.bind.email.view.ManageEmailActivity;
import com.transsion.xuanniao.account.bind.third.view.TripartiteListActivity;
import com.transsion.xuanniao.account.model.data.AccountRes;

import app.account.email.AccountUtils;
import app.account.storage.AccountStore;

import tech.palm.lib.athena.AthenaImpl;

public class EmailBindClickListener implements View.OnClickListener {
    public final TripartiteListActivity activity;

    public final PromptDialog dialog;

    public EmailBindClickListener(final TripartiteListActivity activity, final PromptDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        AthenaImpl.getInstance(this.activity).bindNotiCl("ULT", "email");

        AccountRes accountRes = AccountStore.Holder.INSTANCE.getAccount();
        // The third argument is derived by AccountUtils.getNonEmptyFlag from whether the stored
        // email is empty.
        AthenaImpl.getInstance(this.activity).bindShow("ULT",
                "email",
                AccountUtils.getNonEmptyFlag(accountRes.email));
        Intent intent = new Intent(activity, ManageEmailActivity.class);
        intent.putExtra("accountId", this.activity.bindPresenter.accountId);
        intent.putExtra("email", accountRes.email);
        this.activity.startActivityForResult(intent, this.activity.emailRequestCode);
        this.dialog.dismiss();
    }
}
