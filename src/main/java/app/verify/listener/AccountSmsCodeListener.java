/*
 * Connects the SMS code widget on the account verification screen to its activity: a tap asks the
 * presenter for a code, and an ended countdown lets the activity refresh its send button.
 */
package app.verify.listener;

import com.transsion.xuanniao.account.comm.widget.SmsCodeInput;
import com.transsion.xuanniao.account.verify.view.VerifyAccountActivity;

public class AccountSmsCodeListener implements SmsCodeInput.SmsCodeListener {

    public final VerifyAccountActivity activity;

    public AccountSmsCodeListener(VerifyAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGetCodeClick() {
        this.activity.presenter.requestCode();
    }

    @Override
    public void onCountDownFinish() {
        VerifyAccountActivity.updateSmsButton(activity);
    }
}
