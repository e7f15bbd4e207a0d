/*
 * Handles the send-code and countdown-end events of the email verification screen, and blocks a
 * send when a logged-in user enters an email other than the stored account's.
 */
package app.verify.listener;

import android.content.Context;
import android.text.TextUtils;

import com.transsion.xuanniao.account.comm.widget.SmsCodeInput;
import com.transsion.xuanniao.account.model.data.AccountRes;
import com.transsion.xuanniao.account.verify.view.VerifyEmailActivity;

import app.account.storage.AccountStore;
import tech.palm.lib.athena.AthenaImpl;

public class EmailSmsCodeListener implements SmsCodeInput.SmsCodeListener {

    public final VerifyEmailActivity activity;

    public EmailSmsCodeListener(VerifyEmailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGetCodeClick() {
        // a logged-in user may only verify the email bound to the account
        if (this.activity.getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE).getBoolean("is_logged_in", false)) {
            AccountRes res = AccountStore.Holder.INSTANCE.getAccount();
            // TextUtils.equals treats two nulls as equal; any other difference shows the error and
            // returns before the event reset and the send.
            if (!TextUtils.equals(this.activity.getEmail(), res.email)) {
                VerifyEmailActivity.showEmailNotExistError(this.activity);
                return;
            }
        }

        // Reached only when nobody is logged in or the emails match, just before the presenter
        // sends the code.
        AthenaImpl.getInstance(this.activity).resetByEmailVerifyNextCl();
        this.activity.presenter.sendCode();
    }

    @Override
    public void onCountDownFinish() {
        VerifyEmailActivity.updateGetCodeState(this.activity);
    }
}
