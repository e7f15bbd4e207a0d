/*
 * Focus listener for the account input field that only keeps the login activity and declares no
 * methods of its own.
 */
package app.login.country;

import com.transsion.xuanniao.account.comm.widget.AccountInput;
import com.transsion.xuanniao.account.login.view.LoginActivity;

public class AccountInputListener implements AccountInput.EditFocusListener {

    public final LoginActivity activity;

    public AccountInputListener(LoginActivity activity) {
        this.activity = activity;
    }
}
