/*
 * Focus callback for the SMS code input that holds the login activity as owner and declares no
 * methods of its own.
 */
package app.login.country;

import com.transsion.xuanniao.account.comm.widget.SmsCodeInput;
import com.transsion.xuanniao.account.login.view.LoginActivity;

public class SmsCodeCallback implements SmsCodeInput.EditFocusCallback {

    public final LoginActivity owner;

    public SmsCodeCallback(LoginActivity activity) {
        this.owner = activity;
    }
}
