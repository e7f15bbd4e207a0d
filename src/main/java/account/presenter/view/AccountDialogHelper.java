/*
 * Holds the activity, account record and callback shared by the account dialog listeners. Those
 * listeners use hasContactInfo to choose between extra account verification and a direct call to
 * the DialogOperate callback.
 */
package account.presenter.view;

import android.app.Activity;
import android.text.TextUtils;

import com.transsion.xuanniao.account.model.data.AccountRes;

public class AccountDialogHelper {
    public Activity activity;
    public AccountRes accountRes;
    public DialogOperate callback;

    public AccountDialogHelper(Activity activity, AccountRes accountRes, DialogOperate callback) {
        this.activity = activity;
        this.accountRes = accountRes;
        this.callback = callback;
    }

    /**
     * 用户是否有联系方式
     */
    public boolean hasContactInfo() {
        // A null account record counts as having no contact details, so the caller takes the
        // no-verification path.
        if (accountRes != null) {
            //有联系方式
            return !TextUtils.isEmpty(accountRes.email) || !TextUtils.isEmpty(accountRes.phone);
        }
        return false;
    }

    public interface DialogOperate {
        void onPwdVerified();
        void onPwdSet();
    }
}
