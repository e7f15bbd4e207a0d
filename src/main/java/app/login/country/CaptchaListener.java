/*
 * Handles taps on the captcha image. It logs a picture-verify click when the presenter is in
 * verification-code mode. Unless the presenter reports captcha requests as limited, it also shows
 * a loading message and requests a new captcha.
 */
package app.login.country;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.widget.CaptchaCodeInput;
import com.transsion.xuanniao.account.login.view.LoginActivity;

import tech.palm.lib.athena.AthenaImpl;

public class CaptchaListener implements CaptchaCodeInput.CaptchaListener {

    public final LoginActivity activity;

    public CaptchaListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCaptchaClick() {
        if (activity.presenter.useVerificationCode) {
            AthenaImpl.getInstance(activity).picVerifyCl();
        }
        if (!activity.presenter.isCaptchaLimited()) {
            activity.showLoading(activity.getString(R.string.xn_loading));
            activity.presenter.requestCaptcha(null);
        }
    }
}
