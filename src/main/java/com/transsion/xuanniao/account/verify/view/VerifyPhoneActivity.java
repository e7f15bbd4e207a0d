/*
 * Collects a phone number, an image captcha and an SMS code, and acts as the view for a presenter
 * that loads captchas, tracks send limits and checks the code. onCreate links the presenter and
 * the input widgets, then resumes any captcha-limit and SMS-resend countdowns saved in the
 * "AccountPrefs" preferences. One text watcher on all three fields keeps the error banner and both
 * buttons current. The next button first compares the entered number with the logged-in account's
 * phone, then asks the presenter to verify. On success the phone, code and ticket go back to the
 * caller as the activity result.
 */
package com.transsion.xuanniao.account.verify.view;

import app.account.email.AccountUtils;
import app.account.popup.DebouncedClickListener;
import app.account.storage.AccountStore;
import app.verify.listener.PhoneCaptchaListener;
import app.verify.listener.PhoneCountryPickListener;
import app.verify.listener.PhoneSmsCodeListener;
import app.account.resetpassword.PhoneVerifyView;
import app.account.resetpassword.PhoneResetPresenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.transsion.widgetslib.dialog.PromptDialog;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.account.comm.widget.CaptchaCodeInput;
import com.transsion.xuanniao.account.comm.widget.ErrorView;
import com.transsion.xuanniao.account.comm.widget.PhoneInput;
import com.transsion.xuanniao.account.comm.widget.SmsCodeInput;
import com.transsion.xuanniao.account.model.data.AccountRes;

import tech.palm.lib.athena.AthenaImpl;

public class VerifyPhoneActivity extends BaseActivity implements PhoneVerifyView {
    /**
     * Holds this activity as its view from onCreate until onDestroy clears the link.
     */
    public PhoneResetPresenter presenter;
    public PhoneInput phoneInput;
    public CaptchaCodeInput captchaInput;
    public SmsCodeInput smsCodeInput;
    /**
     * Checked in onActivityResult: only a result with this code and RESULT_OK changes the selected
     * country.
     */
    public int requestCode = 1001;
    public ErrorView errorView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xn_activity_verify_phone);
        AthenaImpl.getInstance(this).resetByPhoneShow();
        presenter = new PhoneResetPresenter();
        // Set before any presenter call below, because calls such as startCountdown and
        // loadCaptcha may report back through the view.
        presenter.view = this;
        errorView = findViewById(R.id.errorView);
        getActionBar().setTitle(getString(R.string.xn_forget_pwd_title));
        getActionBar().setDisplayHomeAsUpEnabled(true);
        ActionClickListener listener = new ActionClickListener();
        findViewById(R.id.notExistSuffix).setOnClickListener(listener);
        findViewById(R.id.next).setOnClickListener(listener);
        phoneInput = findViewById(R.id.phoneInput);
        captchaInput = findViewById(R.id.captchaCodeInput);
        smsCodeInput = findViewById(R.id.smsCodeInput);
        phoneInput.setCc(presenter.getDialCode());
        phoneInput.setInputListener(new PhoneCountryPickListener(this));
        captchaInput.setCaptchaListener(new PhoneCaptchaListener(this));
        smsCodeInput.setSmsCodeListener(new PhoneSmsCodeListener(this));
        ButtonStateWatcher buttonStateWatcher = new ButtonStateWatcher();
        captchaInput.editText.addTextChangedListener(buttonStateWatcher);
        phoneInput.edit.addTextChangedListener(buttonStateWatcher);
        smsCodeInput.edit.addTextChangedListener(buttonStateWatcher);
        // A stored value above zero restarts the presenter's captcha-limit countdown. The default
        // 0 means no limit is active.
        long captchaLimit = getSharedPreferences("AccountPrefs", MODE_PRIVATE).getLong("key_captcha_limit_reset_pwd", 0);
        if (captchaLimit > 0) {
            presenter.startCountdown(captchaLimit);
        }
        // Reads the send timestamp that showCodeSent writes, so the SMS resend countdown carries
        // on after the screen is recreated. It is 0 if no code was ever sent.
        long smsCodeValid = getSharedPreferences("AccountPrefs", MODE_PRIVATE).getLong("key_verify_phone", 0);
        smsCodeInput.resumeCountDown(smsCodeValid);
        presenter.loadCaptcha();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sized on every resume so the bottom spacer matches the current navigation bar height.
        View view = findViewById(R.id.placeholder);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = getNavigationBarHeight();
        view.setLayoutParams(params);
    }
    @Override
    public boolean isTouchOutsideView(View view, MotionEvent ev) {
        // True only when the touch lands outside every one of the three edit fields.
        return !isTouchInsideView(phoneInput.getEdit(), ev)
                && !isTouchInsideView(captchaInput.getEdit(), ev)
                && !isTouchInsideView(smsCodeInput.getEdit(), ev);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == this.requestCode && resultCode == RESULT_OK) {
            // The picked country arrives in the "key_cc" extra. The displayed dial code is then
            // refreshed from the presenter.
            presenter.countryCode = data.getStringExtra("key_cc");
            phoneInput.setCc(presenter.getDialCode());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            // Stops the captcha-limit timer and detaches the view so the presenter holds no
            // reference to the finished activity.
            if (presenter.countdownTimer != null) {
                presenter.countdownTimer.stop();
            }
            presenter.view = null;
        }
        // Only the widget's countdown is reset. The saved "key_verify_phone" timestamp stays, so
        // the next onCreate can resume from it.
        smsCodeInput.resetCountDown();
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void showCaptcha(Bitmap bitmap) {
        captchaInput.setImageBitmap(bitmap);
    }


    @Override
    public void hideCaptcha() {
        captchaInput.setImageResource(R.drawable.xn_reduction);
    }

    @Override
    public String getCaptchaCode() {
        return captchaInput.getText().trim();
    }

    @Override
    public String getPhone() {
        return phoneInput.getText().trim();
    }

    @Override
    public void showCodeSent() {
        showToast(getString(R.string.xn_sent));
        // Get-code is disabled and the countdown restarted at once. The timestamp is persisted
        // under the key that onCreate reads back.
        smsCodeInput.setGetCodeEnable(false);
        smsCodeInput.resetCountDown();
        smsCodeInput.startCountDown();
        getSharedPreferences("AccountPrefs", MODE_PRIVATE).edit()
                .putLong("key_verify_phone", System.currentTimeMillis()).apply();
    }

    @Override
    public void showCaptchaError() {
        errorView.setErrorText(getString(R.string.xn_captcha_error));
        errorView.setVisibility(View.VISIBLE);
        // The tag records the captcha text that caused the error. The watcher keeps the banner
        // visible only while the field still holds exactly that text.
        errorView.setTag(R.id.captchaInput, getCaptchaCode());
    }

    @Override
    public void showMonthLimitDialog() {
        new PromptDialog.Builder(this, R.style.dialog_soft_input)
                .setTitle(getString(R.string.xn_frequent_operation))
                .setMessage(getString(R.string.xn_limit_month))
                .setPositiveButton(getString(R.string.xn_confirm), null)
                .show();
    }

    @SuppressLint("StringFormatInvalid")
    @Override
    public void updateCountdown(boolean enabled, long leftTime) {
        if (enabled) {
            // leftTime is passed through AccountUtils.formatDuration before it is placed into the
            // frequent-operation message.
            errorView.setErrorText(getFormattedString(R.string.xn_frequent_count, AccountUtils.formatDuration(leftTime)));
            errorView.setVisibility(View.VISIBLE);
        } else {
            // Clears the text as well as hiding the banner, so no stale limit message remains.
            errorView.setErrorText("");
            errorView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showCodeError() {
        errorView.setErrorText(getString(R.string.xn_code_error));
        errorView.setVisibility(View.VISIBLE);
        errorView.setTag(R.id.smsCodeInput, getVerifyCode());
    }

    @Override
    public void setNotExistVisible(boolean enabled) {
        if (enabled) {
            findViewById(R.id.notExistPrefix).setVisibility(View.VISIBLE);
            findViewById(R.id.notExistSuffix).setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the layout space, so the surrounding views do not
            // shift when the hint toggles.
            findViewById(R.id.notExistPrefix).setVisibility(View.INVISIBLE);
            findViewById(R.id.notExistSuffix).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void showAccountNotExist() {
        errorView.setErrorText(getString(R.string.xn_not_exist));
        errorView.setVisibility(View.VISIBLE);
        errorView.setTag(R.id.accountInput, getPhone());
    }

    @Override
    public String getVerifyCode() {
        // Not trimmed, unlike the phone and captcha getters. The watcher and onVerifySuccess use
        // the raw text the same way.
        return smsCodeInput.getText();
    }

    @Override
    public void onVerifySuccess() {
        Intent intent = new Intent();
        // Sent as the country code, a hyphen, then the trimmed number. This is the same form the
        // next button compares against the stored account phone.
        intent.putExtra("phone", presenter.getCountryCode() + "-" + getPhone());
        intent.putExtra("verification_code", smsCodeInput.getText());
        intent.putExtra("ticket", presenter.ticket);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public Context getContext() {
        return this;
    }
    @Override
    public void showDayLimitDialog() {
        new PromptDialog.Builder(this, R.style.dialog_soft_input)
                .setTitle(getString(R.string.xn_frequent_operation))
                .setMessage(getString(R.string.xn_limit_day))
                .setPositiveButton(getString(R.string.xn_confirm), null)
                .show();
    }

    /**
     * One instance is shared by all three fields, so any edit recomputes the banner, the get-code
     * button and the next button together.
     */
    public class ButtonStateWatcher implements TextWatcher {
        public final VerifyPhoneActivity ownerActivity;

        public ButtonStateWatcher() {
            ownerActivity = VerifyPhoneActivity.this;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The error stays visible while a field still holds the text it was raised for, or while the limit countdown runs
            ownerActivity.errorView.setVisibility(matchesTag(ownerActivity, R.id.captchaInput, ownerActivity.getCaptchaCode()) ||
                    matchesTag(ownerActivity, R.id.accountInput, ownerActivity.getPhone()) ||
                    matchesTag(ownerActivity, R.id.smsCodeInput, ownerActivity.smsCodeInput.getText()) ||
                    (ownerActivity.presenter.countdownTimer != null && ownerActivity.presenter.countdownTimer.running)
                    ? View.VISIBLE : View.GONE);
            updateGetCodeState(ownerActivity);
            // Next needs 6 to 15 digits only, a captcha of at least 4 characters and an SMS code
            // of at least 4 characters. For example "12345" fails the phone check and "123456"
            // passes. This rule is separate from the isValidPhoneNumber check used for get-code.
            ownerActivity.findViewById(R.id.next).setEnabled(ownerActivity.getPhone().matches("^[0-9]{6,15}$")
            && ownerActivity.getCaptchaCode().length() >= 4 && ownerActivity.smsCodeInput.getText().length() >= 4);
        }
    }

    public static void updateGetCodeState(VerifyPhoneActivity ownerActivity) {
        // While a resend countdown runs, get-code stays disabled whatever the inputs hold.
        if (ownerActivity.smsCodeInput.counting) {
            ownerActivity.smsCodeInput.setGetCodeEnable(false);
        } else {
            // Otherwise get-code needs a number accepted by AccountUtils.isValidPhoneNumber and a
            // captcha of at least 4 characters. The SMS field is not checked.
            boolean valid = AccountUtils.isValidPhoneNumber(ownerActivity.getPhone())
                    && ownerActivity.getCaptchaCode().length() >= 4;
            ownerActivity.smsCodeInput.setGetCodeEnable(valid);
        }
    }

    public static boolean matchesTag(VerifyPhoneActivity ownerActivity, int tagKey, String text) {
        // Returns false when no tag is set for the key, because the text is compared with null.
        return text.equals(ownerActivity.errorView.getTag(tagKey));
    }

    public class ActionClickListener extends DebouncedClickListener {
        public final VerifyPhoneActivity ownerActivity;

        public ActionClickListener() {
            ownerActivity = VerifyPhoneActivity.this;
        }

        @Override
        public void onDebouncedClick(View v) {
            if (v.getId() == R.id.notExistSuffix) {
                // Returns result code 1001 instead of RESULT_OK, so the caller can tell this path
                // apart from a verified phone.
                ownerActivity.setResult(1001);
                ownerActivity.finish();
            } else if (v.getId() == R.id.next) {
                AthenaImpl.getInstance(ownerActivity).resetByPhoneNextCl();
                // Only for a logged-in session: the entered country and number must equal the
                // stored account's phone, or verification is not attempted.
                if (ownerActivity.getSharedPreferences("AccountPrefs", MODE_PRIVATE)
                        .getBoolean("is_logged_in", false)) {
                    AccountRes account = AccountStore.Holder.INSTANCE.getAccount();
                    if (!TextUtils.equals(ownerActivity.presenter.getCountryCode()
                            + "-" + ownerActivity.getPhone(), account.phone)) {
                        showPhoneNotExistError(ownerActivity);
                        return;
                    }
                }
                // Reached only when not logged in or when the numbers match. The presenter then
                // reports back through the view callbacks.
                ownerActivity.presenter.verifyCode();
            }
        }
    }

    public static void showPhoneNotExistError(VerifyPhoneActivity ownerActivity) {
        ownerActivity.errorView.setErrorText(ownerActivity.getString(R.string.xn_phone_not_exist));
        ownerActivity.errorView.setVisibility(View.VISIBLE);
        // Uses the same accountInput tag key as showAccountNotExist, so editing the phone hides
        // either message.
        ownerActivity.errorView.setTag(R.id.accountInput, ownerActivity.getPhone());
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The three field texts are saved under fixed keys, which onRestoreInstanceState reads
        // back.
        outState.putString("phone", getPhone());
        outState.putString("imageCaptcha", getCaptchaCode());
        outState.putString("verification", smsCodeInput.getText());
    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate has already attached the listeners and text watchers to these
        // fields.
        phoneInput.setText(savedInstanceState.getString("phone"));
        captchaInput.setText(savedInstanceState.getString("imageCaptcha"));
        smsCodeInput.setText(savedInstanceState.getString("verification"));
    }
}
