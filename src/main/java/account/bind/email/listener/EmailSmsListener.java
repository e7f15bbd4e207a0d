/*
 * Relays the email screen's code-input events: a get-code tap asks the presenter to request a
 * code, and the end of the countdown lets the activity refresh its get-code button.
 */
package account.bind.email.listener;

import com.transsion.xuanniao.account.bind.email.view.BindingEmailActivity;
import com.transsion.xuanniao.account.comm.widget.SmsCodeInput;

public class EmailSmsListener implements SmsCodeInput.SmsCodeListener {
    public final BindingEmailActivity activity;

    public EmailSmsListener(BindingEmailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGetCodeClick() {
        this.activity.presenter.requestCode();
    }

    @Override
    public void onCountDownFinish() {
        this.activity.refreshGetCodeButton();
    }
}
