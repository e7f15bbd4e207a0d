/*
 * Relays the phone screen's code-input events: a get-code tap makes the presenter request a code
 * with the captcha and phone number, and the end of the countdown updates the get-code state.
 */
package account.bind.phone.listener;

import com.transsion.xuanniao.account.bind.phone.view.BindingPhoneActivity;
import com.transsion.xuanniao.account.comm.widget.SmsCodeInput;

public class PhoneSmsListener implements SmsCodeInput.SmsCodeListener {
    public final BindingPhoneActivity activity;

    public PhoneSmsListener(BindingPhoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGetCodeClick() {
        this.activity.presenter.acquireCode();
    }

    @Override
    public void onCountDownFinish() {
        BindingPhoneActivity.updateGetCodeState(this.activity);
    }
}
