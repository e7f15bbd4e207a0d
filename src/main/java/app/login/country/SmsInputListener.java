/*
 * Connects the SMS code input to the login screen. A tap on the get-code button asks the presenter
 * for an SMS code, and the end of the countdown refreshes the activity's buttons.
 */
package app.login.country;

import com.transsion.xuanniao.account.comm.widget.SmsCodeInput;
import com.transsion.xuanniao.account.login.view.LoginActivity;

public class SmsInputListener implements SmsCodeInput.SmsCodeListener {

    public final LoginActivity activity;

    public SmsInputListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGetCodeClick() {
        activity.presenter.requestSmsCode();
    }

    @Override
    public void onCountDownFinish() {
        activity.updateButtons();
    }
}
