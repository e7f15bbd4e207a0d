/*
 * Captcha-click handler for the email binding screen: it shows the loading indicator with the
 * loading text and then asks the screen's presenter for a new captcha.
 */
package account.bind.email.listener;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.bind.email.view.BindingEmailActivity;
import com.transsion.xuanniao.account.comm.widget.CaptchaCodeInput;

public class EmailCaptchaListener implements CaptchaCodeInput.CaptchaListener {
    public final BindingEmailActivity activity;

    public EmailCaptchaListener(BindingEmailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCaptchaClick() {
        this.activity.showLoading(this.activity.getString(R.string.xn_loading));
        this.activity.presenter.requestCaptcha();
    }
}
