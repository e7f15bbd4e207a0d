/*
 * Reloads the captcha on the email verification screen when its image is tapped.
 */
package app.verify.listener;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.widget.CaptchaCodeInput;
import com.transsion.xuanniao.account.verify.view.VerifyEmailActivity;

public class EmailCaptchaListener implements CaptchaCodeInput.CaptchaListener {

    public final VerifyEmailActivity activity;

    public EmailCaptchaListener(VerifyEmailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCaptchaClick() {
        // Shows the localized loading text first, so the tap gives feedback while the presenter
        // fetches the new captcha.
        this.activity.showLoading(this.activity.getString(R.string.xn_loading));
        this.activity.presenter.loadCaptcha();
    }
}
