/*
 * Runs the screen that binds a phone number to an account by collecting a number, an image captcha
 * and an SMS code, with the network work left to a BindPhonePresenter that this activity serves as
 * view. onCreate links the presenter to this view, calls requestCaptcha, attaches one shared text
 * watcher to all three inputs, and resumes countdowns from two timestamps kept in the
 * "AccountPrefs" preferences. The presenter reads input through getPhone, getCaptchaCode and
 * getVerificationCode, and answers through onCodeSent, onSuccess, the error methods and the limit
 * dialogs. The error view's tags record the input text that caused each error, so the watcher can
 * decide whether to keep showing it. On success the joined country-code and number string is
 * returned to the caller as the activity result.
 */
package com.transsion.xuanniao.account.bind.phone.view;

import account.bind.phone.listener.PhoneCaptchaListener;
import account.bind.phone.listener.PhoneInputListener;
import account.bind.phone.listener.PhoneSmsListener;
import account.bind.phone.presenter.BindPhonePresenter;
import account.bind.phone.presenter.BindPhoneView;
import app.account.email.AccountUtils;
import app.account.popup.DebouncedClickListener;
import app.account.storage.AccountStore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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

public class BindingPhoneActivity extends BaseActivity implements BindPhoneView {
    public BindPhonePresenter presenter;
    public PhoneInput phoneInput;
    public CaptchaCodeInput captchaInput;
    public SmsCodeInput smsCodeInput;
    public ErrorView errorView;
    /**
     * Compared in onActivityResult, whose accepted result carries a new country code under
     * "key_cc".
     */
    public int requestCode = 1001;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xn_activity_binding_phone);

        presenter = new BindPhonePresenter();
        // The link must exist before requestCaptcha runs, because the presenter reports back
        // through this view; onDestroy clears it again.
        presenter.view = this;

        getIntent().getStringExtra("accountId");
        presenter.requestCaptcha();

        getActionBar().setTitle(getString(R.string.xn_bind_phone));
        getActionBar().setDisplayHomeAsUpEnabled(true);

        TextView tv = findViewById(R.id.tips);
        // The tip names the phone label and the account id taken from the launching intent.
        tv.setText(getFormattedString(R.string.xn_binding_for, getString(R.string.xn_phone_middle), getIntent().getStringExtra("accountId")));
        phoneInput = findViewById(R.id.phoneInput);
        captchaInput = findViewById(R.id.captchaCodeInput);
        smsCodeInput = findViewById(R.id.smsCodeInput);
        errorView = findViewById(R.id.errorView);
        findViewById(R.id.bindBtn).setOnClickListener(new BindClickListener());
        phoneInput.setCc(presenter.getDisplayCountryCode());
        // A single watcher on all three fields means any keystroke re-evaluates the error view,
        // the get-code button and the bind button together.
        PhoneTextWatcher watcher = new PhoneTextWatcher();
        phoneInput.edit.addTextChangedListener(watcher);
        captchaInput.editText.addTextChangedListener(watcher);
        smsCodeInput.edit.addTextChangedListener(watcher);
        phoneInput.setInputListener(new PhoneInputListener(this));
        captchaInput.setCaptchaListener(new PhoneCaptchaListener(this));
        smsCodeInput.setSmsCodeListener(new PhoneSmsListener(this));

        SharedPreferences prefs = getSharedPreferences("AccountPrefs", MODE_PRIVATE);
        long savedTime = prefs.getLong("key_captcha_limit_bind", 0);
        // Zero is the default when no limit time was stored, so the presenter countdown resumes
        // only after a limit time has been saved.
        if (savedTime > 0) {
            presenter.startCountdown(savedTime);
        }

        // This is the send time written in onCodeSent; it is handed to resumeCountDown even when
        // it is the default zero.
        savedTime = prefs.getLong("key_binding_phone_count", 0);
        smsCodeInput.resumeCountDown(savedTime);

    }

    @Override
    public void onResume() {
        super.onResume();
        View blank = findViewById(R.id.placeholder);
        ViewGroup.LayoutParams lp = blank.getLayoutParams();
        // Redone on every resume so the placeholder at the bottom always matches the current
        // navigation bar height.
        lp.height = getNavigationBarHeight();
        blank.setLayoutParams(lp);
    }

    @Override
    public boolean isTouchOutsideView(View v, MotionEvent event) {
        // True only when the touch falls outside all three edit fields; a touch inside any one of
        // them gives false.
        return !isTouchInsideView(phoneInput.getEdit(), event) &&
                !isTouchInsideView(smsCodeInput.getEdit(), event) &&
                !isTouchInsideView(captchaInput.getEdit(), event);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // No result is set here, so the caller receives the default cancelled result.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for this screen's own request code is used, and a null data
        // intent is ignored.
        if (requestCode == this.requestCode && resultCode == RESULT_OK) {
            if (data != null) {
                presenter.countryCode = data.getStringExtra("key_cc");
                phoneInput.setCc(presenter.getDisplayCountryCode());
            }

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            // Clearing the view link and stopping the presenter timer keeps them from driving this
            // activity after it is destroyed.
            presenter.view = null;
            if (presenter.countdownTimer != null) {
                presenter.countdownTimer.stop();
            }
        }
        // Only the on-screen countdown is reset; the send time stays in preferences, so the next
        // onCreate can resume it.
        smsCodeInput.resetCountDown();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        AccountRes account = AccountStore.Holder.INSTANCE.getAccount();
        if (account != null) {
            // Reports an unfinished bind with a flag for whether the stored account has an email;
            // nothing is reported when no account is stored.
            int hasEmail = TextUtils.isEmpty(account.email) ? 0 : 1;
            AthenaImpl.getInstance(this).bindEnd("phone", 0, hasEmail);
        }
    }

    @Override
    public String getPhone() {
        // For example, if getCountryCode returns 91 and the field holds 9876543210, the result is
        // "91-9876543210".
        return presenter.getCountryCode() + "-" + phoneInput.getText();
    }

    @Override
    public String getVerificationCode() {
        return smsCodeInput.getText();
    }

    @Override
    public void showCaptchaImage(Bitmap bitmap) {
        captchaInput.setImageBitmap(bitmap);
    }

    @Override
    public void hideCaptcha() {
        captchaInput.setImageResource(R.drawable.xn_reduction);
    }

    @Override
    public String getCaptchaCode() {
        return captchaInput.getText();
    }

    @Override
    public void onCodeSent() {
        showToast(getString(R.string.xn_sent));
        // Resetting before starting makes every successful send restart the countdown from its
        // full length rather than continue an old one.
        smsCodeInput.resetCountDown();
        smsCodeInput.startCountDown();
        smsCodeInput.setGetCodeEnable(false);
        SharedPreferences prefs = getSharedPreferences("AccountPrefs", MODE_PRIVATE);
        // Saving the send time lets onCreate resume the countdown if the screen is recreated.
        prefs.edit().putLong("key_binding_phone_count", System.currentTimeMillis()).apply();
    }

    @Override
    public void onSuccess() {
        AthenaImpl.getInstance(this).bindEnd("phone", 1, 1);
        Intent result = new Intent();
        // The same joined string from getPhone is what ManagePhoneActivity reads back under
        // "phone".
        result.putExtra("phone", getPhone());
        setResult(Activity.RESULT_OK, result);
        finish();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void showCaptchaError() {
        errorView.setErrorText(getString(R.string.xn_captcha_error));
        errorView.setVisibility(View.VISIBLE);
        // Tagging the captcha text that failed lets the watcher keep the error visible only while
        // that exact text is still entered.
        errorView.setTag(R.id.captchaInput, captchaInput.getText());
    }

    @Override
    public void showCodeError() {
        errorView.setErrorText(getString(R.string.xn_code_error));
        errorView.setVisibility(View.VISIBLE);
        // For example, after a rejected code 1234, typing 12345 hides the error and deleting back
        // to 1234 shows it again.
        errorView.setTag(R.id.smsCodeInput, smsCodeInput.getText());
    }

    @SuppressLint("StringFormatInvalid")
    @Override
    public void showAlreadyBound() {
        new PromptDialog.Builder(this, R.style.dialog_soft_input)
                .setTitle(getString(R.string.xn_cannot_bind))
                .setMessage(getFormattedString(R.string.xn_cannot_bind_note, getString(R.string.xn_phone_middle)))
                .setPositiveButton(getString(R.string.xn_got_it), null).show();
    }

    @Override
    public void showDayLimitDialog() {
        new PromptDialog.Builder(this, R.style.dialog_soft_input)
                .setTitle(getString(R.string.xn_limit_day))
                .setMessage(getString(R.string.xn_frequent_operation_note))
                .setPositiveButton(getString(R.string.xn_confirm), null).show();
    }

    @Override
    public void showMonthLimitDialog() {
        new PromptDialog.Builder(this, R.style.dialog_soft_input)
                .setTitle(getString(R.string.xn_limit_month))
                .setMessage(getString(R.string.xn_frequent_operation_note))
                .setPositiveButton(getString(R.string.xn_confirm), null).show();
    }

    @SuppressLint("StringFormatInvalid")
    @Override
    public void setCountdown(boolean visible, long duration) {
        if (visible) {
            // A visible countdown writes the remaining time into the shared error view; hiding it
            // also hides any captcha or code error shown there.
            errorView.setErrorText(getFormattedString(R.string.xn_frequent_count, AccountUtils.formatDuration(duration)));
            errorView.setVisibility(View.VISIBLE);
        } else {
            errorView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // All four values are restored in onRestoreInstanceState, each only if its key is present.
        outState.putString("phone", phoneInput.getText());
        outState.putString("smsCode", smsCodeInput.getText());
        outState.putString("countryCode", presenter.getCountryCode());
        outState.putString("captchaCode", captchaInput.getText());
    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState.containsKey("phone")) {
            phoneInput.setText(savedInstanceState.getString("phone"));
        }
        if (savedInstanceState.containsKey("smsCode")) {
            smsCodeInput.setText(savedInstanceState.getString("smsCode"));
        }
        if (savedInstanceState.containsKey("countryCode")) {
            // The presenter's code is restored first so that getDisplayCountryCode reflects it
            // when the prefix is redrawn.
            presenter.countryCode = savedInstanceState.getString("countryCode");
            phoneInput.setCc(presenter.getDisplayCountryCode());
        }
        if (savedInstanceState.containsKey("captchaCode")) {
            captchaInput.setText(savedInstanceState.getString("captchaCode"));
        }
    }

    public class PhoneTextWatcher implements TextWatcher {
        public final BindingPhoneActivity activity = BindingPhoneActivity.this;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Keep the error shown while an input still holds the value that caused it
            boolean showError = false;
            // The checks run in order and the first match wins; a running presenter countdown also
            // keeps the error view shown, since that view then holds the limit message.
            if (activity.captchaInput.getText().equals(errorView.getTag(R.id.captchaInput))) {
                showError = true;
            } else if (activity.getPhone().equals(errorView.getTag(R.id.phoneInput))) {
                showError = true;
            } else if (activity.smsCodeInput.getText().equals(errorView.getTag(R.id.smsCodeInput))
                    || (presenter.countdownTimer == null ? false : presenter.countdownTimer.running)) {
                showError = true;
            }
            errorView.setVisibility(showError ? View.VISIBLE : View.GONE);
            updateGetCodeState(activity);

            // Bind needs a valid phone number and an SMS code of at least four characters after
            // trimming.
            activity.findViewById(R.id.bindBtn).setEnabled(AccountUtils.isValidPhoneNumber(activity.phoneInput.getText()) && activity.smsCodeInput.getText().trim().length() >= 4);
        }
    }

    /**
     * Enables get-code only when neither the SMS countdown nor the presenter's limit countdown is
     * running, the number is valid and the captcha has at least four characters (not trimmed);
     * otherwise the button is forced off.
     */
    public static void updateGetCodeState(BindingPhoneActivity activity) {
        if (!activity.smsCodeInput.counting && !(activity.presenter.countdownTimer == null ? false : activity.presenter.countdownTimer.running)) {
            activity.smsCodeInput.setGetCodeEnable(
                    AccountUtils.isValidPhoneNumber(activity.phoneInput.getText()) && activity.captchaInput.getText().length() >= 4);
        } else {
            activity.smsCodeInput.setGetCodeEnable(false);
        }
    }

    public class BindClickListener extends DebouncedClickListener {
        public final BindingPhoneActivity activity=BindingPhoneActivity.this;

        @Override
        public void onDebouncedClick(View v) {
            if (v.getId() == R.id.bindBtn) {
                // The debounced listener filters out rapid repeat taps; bind then reads all input
                // back through this activity's getters.
                activity.presenter.bind();
            }
        }
    }
}
