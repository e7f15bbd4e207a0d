/*
 * Dialog button handler that logs the "exit" choice. It then either sends the user to
 * VerifyAccountActivity or calls the helper's onPwdVerified callback directly, depending on
 * whether the account has an email or phone.
 */
package account.presenter.view;

import android.content.DialogInterface;
import android.content.Intent;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.verify.view.VerifyAccountActivity;

import tech.palm.lib.athena.AthenaImpl;

public class LogoutDialogListener implements DialogInterface.OnClickListener {
    public final AccountDialogHelper helper;

    public LogoutDialogListener(AccountDialogHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AthenaImpl.getInstance(helper.activity).exitSetPwdPopCl("exit");
        if (helper.hasContactInfo()) {//用户有联系方式，需要验证
            Intent intent = new Intent(helper.activity, VerifyAccountActivity.class);
            intent.putExtra("operation", R.string.xn_logout_account);
            // Falls back to an empty account id when the helper holds no account record; the
            // result comes back under request code 2001.
            intent.putExtra("accountId", helper.accountRes != null ? helper.accountRes.username : "");
            helper.activity.startActivityForResult(intent, 2001);
        } else {
            if (helper.callback != null)
                helper.callback.onPwdVerified();
        }
    }
}
