/*
 * Reloads the captcha on the phone verification screen when its image is tapped.
 */
package app.verify.listener;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.widget.CaptchaCodeInput;
import com.transsion.xuanniao.account.verify.view.VerifyPhoneActivity;

public class PhoneCaptchaListener implements CaptchaCodeInput.CaptchaListener {

    public final VerifyPhoneActivity activity;

    public PhoneCaptchaListener(VerifyPhoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCaptchaClick() {
        // Puts up the localized loading text before the presenter starts fetching, so the tap
        // gives immediate feedback.
        this.activity.showLoading(this.activity.getString(R.string.xn_loading));
        this.activity.presenter.loadCaptcha();
    }
}
