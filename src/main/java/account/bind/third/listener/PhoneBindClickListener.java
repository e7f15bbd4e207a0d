/*
 * Handles the phone entry in a prompt dialog by logging two analytics events, opening
 * ManagePhoneActivity for the current account and then closing the dialog. The phone number comes
 * from the shared AccountStore record and the account id from the activity's bindPresenter. The
 * result returns to TripartiteListActivity under its phoneRequestCode.
 */
package account.bind.third.listener;

import android.content.Intent;
import android.view.View;

import com.transsion.widgetslib.dialog.PromptDialog;
import com.transsion.xuanniao.account.bind.phone.view.ManagePhoneActivity;
import com.transsion.xuanniao.account.bind.third.view.TripartiteListActivity;
import com.transsion.xuanniao.account.model.data.AccountRes;

import app.account.email.AccountUtils;
import app.account.storage.AccountStore;

import tech.palm.lib.athena.AthenaImpl;

public class PhoneBindClickListener implements View.OnClickListener {
    public final TripartiteListActivity activity;

    public final PromptDialog dialog;

    public PhoneBindClickListener(final TripartiteListActivity activity, final PromptDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        AthenaImpl.getInstance(this.activity).bindNotiCl("ULT", "phone");

        AccountRes accountRes = AccountStore.Holder.INSTANCE.getAccount();
        // The third argument comes from AccountUtils.getNonEmptyFlag applied to the stored phone,
        // so the event reflects whether a number is already present.
        AthenaImpl.getInstance(this.activity).bindShow("ULT",
                "phone",
                AccountUtils.getNonEmptyFlag(accountRes.phone));
        Intent intent = new Intent(this.activity, ManagePhoneActivity.class);
        intent.putExtra("accountId", this.activity.bindPresenter.accountId);
        intent.putExtra("phone", accountRes.phone);
        this.activity.startActivityForResult(intent, this.activity.phoneRequestCode);
        this.dialog.dismiss();
    }
}
