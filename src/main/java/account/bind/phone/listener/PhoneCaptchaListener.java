/*
 * Captcha-click handler for the phone binding screen: it shows the loading indicator, then has the
 * presenter fetch a new captcha image and ticket.
 */
package account.bind.phone.listener;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.bind.phone.view.BindingPhoneActivity;
import com.transsion.xuanniao.account.comm.widget.CaptchaCodeInput;

public class PhoneCaptchaListener implements CaptchaCodeInput.CaptchaListener {
    public final BindingPhoneActivity activity;

    public PhoneCaptchaListener(BindingPhoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCaptchaClick() {
        this.activity.showLoading(this.activity.getString(R.string.xn_loading));
        this.activity.presenter.requestCaptcha();
    }
}
