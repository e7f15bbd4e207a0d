/*
 * Handles the send-code and countdown-end events of the phone verification screen; when a user is
 * logged in, only the phone bound to the account may receive a code.
 */
package app.verify.listener;

import android.content.Context;
import android.text.TextUtils;

import com.transsion.xuanniao.account.comm.widget.SmsCodeInput;
import com.transsion.xuanniao.account.model.data.AccountRes;
import com.transsion.xuanniao.account.verify.view.VerifyPhoneActivity;

import app.account.storage.AccountStore;
import tech.palm.lib.athena.AthenaImpl;

public class PhoneSmsCodeListener implements SmsCodeInput.SmsCodeListener {

    public final VerifyPhoneActivity activity;

    public PhoneSmsCodeListener(VerifyPhoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGetCodeClick() {
        // a logged-in user may only verify the phone number bound to the account
        if (this.activity.getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE).getBoolean("is_logged_in", false)) {
            AccountRes res = AccountStore.Holder.INSTANCE.getAccount();
            // The stored phone is matched as country code, hyphen, number: code "44" with input
            // "7000" forms "44-7000", and any other text, spacing included, shows the error and
            // skips the send.
            if (!TextUtils.equals(this.activity.presenter.getCountryCode() + "-" + this.activity.getPhone(), res.phone)) {
                VerifyPhoneActivity.showPhoneNotExistError(this.activity);
                return;
            }
        }

        // Reached only after the check passes or when nobody is logged in, right before the
        // presenter sends.
        AthenaImpl.getInstance(this.activity).resetByPhoneVerifyNextCl();
        this.activity.presenter.sendCode();
    }

    @Override
    public void onCountDownFinish() {
        VerifyPhoneActivity.updateGetCodeState(this.activity);
    }
}
