/*
 * Relays a tap on the captcha image of the account verification screen to that activity's
 * presenter, which reloads the captcha.
 */
package app.verify.listener;

import com.transsion.xuanniao.account.comm.widget.CaptchaCodeInput;
import com.transsion.xuanniao.account.verify.view.VerifyAccountActivity;

public class AccountCaptchaListener implements CaptchaCodeInput.CaptchaListener {

    public final VerifyAccountActivity activity;

    public AccountCaptchaListener(VerifyAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCaptchaClick() {
        this.activity.presenter.loadCaptcha();
    }
}
