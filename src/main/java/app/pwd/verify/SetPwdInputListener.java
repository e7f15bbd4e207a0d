/*
 * Keeps a reference to the set-password activity for a PasswordInput focus listener; it declares
 * no methods of its own.
 */
package app.pwd.verify;

import com.transsion.xuanniao.account.comm.widget.PasswordInput;
import com.transsion.xuanniao.account.pwd.view.SetPwdActivity;

public class SetPwdInputListener implements PasswordInput.FocusChangeListener {

    public final SetPwdActivity activity;

    public SetPwdInputListener(SetPwdActivity activity) {
        this.activity = activity;
    }

}
