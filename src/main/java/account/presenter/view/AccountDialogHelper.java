package account.presenter.view;

import android.app.Activity;
import android.text.TextUtils;

import com.transsion.xuanniao.account.model.data.AccountRes;

public class AccountDialogHelper {
    public Activity activity;
    public AccountRes accountRes;
    public ClearDataCallback callback;

    public AccountDialogHelper(Activity activity, AccountRes accountRes, ClearDataCallback callback) {
        this.activity = activity;
        this.accountRes = accountRes;
        this.callback = callback;
    }

    /**
     * 用户是否有联系方式
     */
    public boolean hasContactInfo() {
        if (accountRes != null) {
            //有联系方式
            return !TextUtils.isEmpty(accountRes.email) || !TextUtils.isEmpty(accountRes.phone);
        }
        return false;
    }

    public interface ClearDataCallback {
        void onClearData();
    }
}
