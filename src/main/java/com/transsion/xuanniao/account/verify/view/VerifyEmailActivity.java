/*
 * Drives the email-verification step of a password reset, in which the user enters an email, an
 * image captcha and an emailed code. The activity is the view for EmailResetPresenter: the
 * presenter is created here, loads the captcha and verifies input, and it reports back through the
 * CaptchaVerifyView callbacks below. One text watcher re-evaluates error visibility and button
 * state after every edit. The "AccountPrefs" preferences keep countdown values so limits resume
 * when the screen is recreated. On success the email, code and presenter ticket are returned as
 * the activity result.
 */
package com.transsion.xuanniao.account.verify.view;

import app.account.storage.AccountStore;
import app.account.popup.DebouncedClickListener;
import app.account.email.AccountUtils;
import app.verify.listener.EmailCaptchaListener;
import app.verify.listener.EmailSmsCodeListener;
import app.account.resetpassword.CaptchaVerifyView;
import app.account.resetpassword.EmailResetPresenter;

import android.annotation.SuppressLint;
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

import androidx.annotation.NonNull;

import com.transsion.widgetslib.dialog.PromptDialog;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.account.comm.widget.CaptchaCodeInput;
import com.transsion.xuanniao.account.comm.widget.EmailInput;
import com.transsion.xuanniao.account.comm.widget.ErrorView;
import com.transsion.xuanniao.account.comm.widget.SmsCodeInput;
import com.transsion.xuanniao.account.model.data.AccountRes;

import tech.palm.lib.athena.AthenaImpl;

public class VerifyEmailActivity extends BaseActivity implements CaptchaVerifyView {
    public EmailResetPresenter presenter;
    public EmailInput emailInput;
    public CaptchaCodeInput captchaCodeInput;
    public SmsCodeInput smsCodeInput;
    public ErrorView errorView;
    /**
     * Set in onStop when the email suggestion list was open, and consumed once in onResume to
     * reopen it.
     */
    public boolean needRefocus = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xn_activity_verify_email);
        AthenaImpl.getInstance(this).resetByEmailShow();
        presenter = new EmailResetPresenter();
        // The view must be attached before startCountdown and loadCaptcha below, since the
        // presenter reports back through it; onDestroy detaches it again.
        presenter.view = this;

        getActionBar().setTitle(getString(R.string.xn_forget_pwd_title));
        getActionBar().setDisplayHomeAsUpEnabled(true);

        emailInput = findViewById(R.id.emailInput);
        captchaCodeInput = findViewById(R.id.captchaCodeInput);
        smsCodeInput = findViewById(R.id.smsCodeInput);
        errorView = findViewById(R.id.errorView);
        captchaCodeInput.setCaptchaListener(new EmailCaptchaListener(this));
        smsCodeInput.setSmsCodeListener(new EmailSmsCodeListener(this));

        // One shared watcher serves all three fields, so editing any of them re-runs the full
        // check in afterTextChanged.
        InputTextWatcher watcher = new InputTextWatcher();
        captchaCodeInput.editText.addTextChangedListener(watcher);
        emailInput.edit.addTextChangedListener(watcher);
        smsCodeInput.edit.addTextChangedListener(watcher);

        SharedPreferences preferences = getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE);
        // A missing value reads as 0, which skips the countdown; a positive stored value resumes
        // the presenter's limit countdown, shown through updateCountdown.
        long endTime = preferences.getLong("key_captcha_limit_reset_pwd", 0);
        if (endTime > 0) {
            presenter.startCountdown(endTime);
        }
        // This value is written by showCodeSent when a code is sent, so the resend countdown can
        // continue after recreation; 0 is passed when nothing was saved.
        smsCodeInput.resumeCountDown(preferences.getLong("key_verify_email", 0));

        ButtonClickListener click = new ButtonClickListener();
        findViewById(R.id.next).setOnClickListener(click);
        findViewById(R.id.notExistSuffix).setOnClickListener(click);
        // A tap on the container reaches the listener only to dismiss the email suggestions, since
        // it matches neither button id.
        findViewById(R.id.container).setOnClickListener(click);

        presenter.loadCaptcha();
    }

    @Override
    public void onResume() {
        super.onResume();

        View placeholder = findViewById(R.id.placeholder);
        ViewGroup.LayoutParams layoutParams = placeholder.getLayoutParams();
        // The placeholder is resized on every resume to the navigation bar height.
        layoutParams.height = getNavigationBarHeight();
        placeholder.setLayoutParams(layoutParams);

        // The suggestions reopen only when onStop flagged them and the field still has text and
        // focus; clearing the flag makes this happen once per stop.
        if (null != emailInput && !TextUtils.isEmpty(emailInput.getText())
                && emailInput.getEdit().hasFocus() && needRefocus) {
            needRefocus = false;
            emailInput.showAssociation();
        }
    }

    @Override
    public boolean isTouchOutsideView(View v, MotionEvent event) {
        // Any touch that misses all three edit fields counts as outside; the passed view v is not
        // consulted.
        boolean isClickInsideEditText = isTouchInsideView(emailInput.getEdit(), event)
                || isTouchInsideView(captchaCodeInput.getEdit(), event)
                || isTouchInsideView(smsCodeInput.getEdit(), event);
        return !isClickInsideEditText;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != presenter) {
            presenter.view = null;
            // The timer is stopped along with detaching the view, so the countdown does not keep
            // running after the screen is gone.
            if (null != presenter.countdownTimer) {
                presenter.countdownTimer.stop();
            }
        }
        smsCodeInput.resetCountDown();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Home finishes the screen, but the item is still passed on to super.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void showCaptcha(Bitmap bitmap) {
        captchaCodeInput.setImageBitmap(bitmap);
    }

    @Override
    public void hideCaptcha() {
        // A fixed drawable replaces the captcha image.
        captchaCodeInput.setImageResource(R.drawable.xn_reduction);
    }

    @Override
    public String getCaptchaCode() {
        return captchaCodeInput.getText().trim();
    }

    @Override
    public String getEmail() {
        return emailInput.getText().trim();
    }

    @Override
    public void showCodeSent() {
        showToast(getString(R.string.xn_sent));
        // Resetting before starting makes a countdown that is already running restart from the
        // beginning.
        smsCodeInput.resetCountDown();
        smsCodeInput.startCountDown();
        smsCodeInput.setGetCodeEnable(false);
        // The send time is saved so that onCreate can resume the resend countdown.
        getSharedPreferences("AccountPrefs", MODE_PRIVATE).edit().putLong("key_verify_email",
                System.currentTimeMillis()).apply();
    }

    @Override
    public String getVerifyCode() {
        return smsCodeInput.getText().trim();
    }

    @Override
    public void onVerifySuccess() {
        Intent intent = new Intent();
        intent.putExtra("email", getEmail());
        intent.putExtra("verification_code", getVerifyCode());
        // The ticket comes from the presenter's verification, so it is read only on this success
        // path.
        intent.putExtra("ticket", presenter.ticket);
        setResult(RESULT_OK, intent);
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
        // The failing captcha value is stored as a tag under the captchaInput id; afterTextChanged
        // keeps the error visible while the field still equals it. For example, if "ab12" fails,
        // typing "ab123" no longer matches, so the error hides unless another tag matches or a
        // countdown runs.
        errorView.setTag(R.id.captchaInput, getCaptchaCode());
    }

    @Override
    public void showCodeError() {
        errorView.setErrorText(getString(R.string.xn_code_error));
        errorView.setVisibility(View.VISIBLE);
        errorView.setTag(R.id.smsCodeInput, getVerifyCode());
    }

    @Override
    public void setNotExistVisible(boolean visible) {
        // INVISIBLE rather than GONE keeps the hint's layout space when it is hidden.
        if (visible) {
            findViewById(R.id.notExistPrefix).setVisibility(View.VISIBLE);
            findViewById(R.id.notExistSuffix).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.notExistPrefix).setVisibility(View.INVISIBLE);
            findViewById(R.id.notExistSuffix).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void showAccountNotExist() {
        errorView.setErrorText(getString(R.string.xn_not_exist));
        errorView.setVisibility(View.VISIBLE);
        errorView.setTag(R.id.accountInput, getEmail());
    }

    @Override
    public void showDayLimitDialog() {
        new PromptDialog.Builder(this, R.style.dialog_soft_input)
                .setTitle(getString(R.string.xn_frequent_operation))
                .setMessage(getString(R.string.xn_limit_day))
                .setPositiveButton(getString(R.string.xn_confirm), null)
                .show();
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
    public void updateCountdown(boolean show, long remainingSeconds) {
        if (show) {
            // The remaining seconds are formatted by AccountUtils.formatDuration into the
            // frequent-request message.
            errorView.setErrorText(getFormattedString(R.string.xn_frequent_count, AccountUtils.formatDuration
                    (remainingSeconds)));
            errorView.setVisibility(View.VISIBLE);
        } else {
            // The text is cleared as well as hidden, so no stale countdown is left in the shared
            // error view.
            errorView.setErrorText("");
            errorView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The trimmed field values are saved and later written back by onRestoreInstanceState.
        outState.putString("email", getEmail());
        outState.putString("imageCaptcha", getCaptchaCode());
        outState.putString("verification", getVerifyCode());
    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        emailInput.setText(savedInstanceState.getString("email"));
        captchaCodeInput.setText(savedInstanceState.getString("imageCaptcha"));
        smsCodeInput.setText(savedInstanceState.getString("verification"));
    }

    @Override
    public void onStop() {
        super.onStop();
        if (null != emailInput) {
            // The suggestion popup is dismissed while stopped, and needRefocus records that it
            // should reappear on resume.
            boolean showing = emailInput.isAssociationShowing();
            if (showing) {
                needRefocus = true;
                emailInput.dismissAssociation();
            }
        }
    }

    public class InputTextWatcher implements TextWatcher {

        public final VerifyEmailActivity activity;

        public InputTextWatcher() {
            activity = VerifyEmailActivity.this;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The error stays visible while a field still holds the value it was reported for,
            // or while the request limit countdown is running.
            boolean showError = false;
            // Each branch only sets showError, so the first match wins and the order just
            // short-circuits the later checks.
            if (isErrorTagMatch(activity, R.id.captchaInput, getCaptchaCode())) {
                showError = true;
            } else if (isErrorTagMatch(activity, R.id.accountInput, getEmail())) {
                showError = true;
            } else if (isErrorTagMatch(activity, R.id.smsCodeInput, getVerifyCode())) {
                showError = true;
            } else if (null != presenter.countdownTimer && presenter.countdownTimer.running) {
                showError = true;
            }
            errorView.setVisibility(showError ? View.VISIBLE : View.GONE);
            // The resend button is refreshed on every edit, because its enablement depends on the
            // email and the captcha.
            updateGetCodeState(activity);
            int codeLength = 4;
            findViewById(R.id.next).setEnabled(getEmail().matches
                    ("^([A-Za-z0-9_\\-.])+@([A-Za-z0-9_\\-])+\\.([A-Za-z]{2,6})$") && getCaptchaCode().length() >= codeLength && getVerifyCode().length() >= codeLength);
        }
    }

    /**
     * Debounced clicks for Next, the not-exist hint and the container all land here, and each path
     * except the early return also dismisses the email suggestions.
     */
    public class ButtonClickListener extends DebouncedClickListener {

        public final VerifyEmailActivity activity;

        public ButtonClickListener() {
            activity = VerifyEmailActivity.this;
        }

        @Override
        public void onDebouncedClick(View view) {
            if (view.getId() == R.id.next) {
                AthenaImpl.getInstance(activity).resetByEmailNextCl();
                SharedPreferences preferences = activity.getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE);
                // When logged in, the entered email must equal the stored account's email;
                // otherwise the error is shown and the return skips both verification and
                // dismissAssociation.
                boolean isLoggedIn = preferences.getBoolean("is_logged_in", false);
                if (isLoggedIn) {
                    AccountRes account = AccountStore.Holder.INSTANCE.getAccount();
                    if (!TextUtils.equals(activity.getEmail(), account.email)) {
                        showEmailNotExistError(activity);
                        return;
                    }
                }
                activity.presenter.verifyCode();
            } else if (view.getId() == R.id.notExistSuffix) {
                // The custom result code 1001 tells the caller the user chose the not-exist option
                // instead of verifying.
                activity.setResult(1001);
                activity.finish();
            }
            activity.emailInput.dismissAssociation();
        }
    }

    public static void showEmailNotExistError(VerifyEmailActivity activity) {
        activity.errorView.setErrorText(activity.getString(R.string.xn_email_not_exist));
        activity.errorView.setVisibility(View.VISIBLE);
        // The email is tagged under accountInput, so the error persists until the email text
        // changes.
        activity.errorView.setTag(R.id.accountInput, activity.getEmail());
    }

    public static void updateGetCodeState(VerifyEmailActivity activity) {
        // While the resend countdown runs, the button stays disabled whatever the fields hold.
        if (activity.smsCodeInput.counting) {
            activity.smsCodeInput.setGetCodeEnable(false);
        } else {
            // Sending a code needs only a valid email and a captcha of at least 4 characters;
            // unlike Next, the emailed code is not checked.
            boolean getCodeEnabled = activity.getEmail().matches
                    ("^([A-Za-z0-9_\\-.])+@([A-Za-z0-9_\\-])+\\.([A-Za-z]{2,6})$")
                    && activity.getCaptchaCode().length() >= 4;
            activity.smsCodeInput.setGetCodeEnable(getCodeEnabled);
        }
    }

    public static boolean isErrorTagMatch(VerifyEmailActivity activity, int viewId, String value) {
        // An id with no tag returns null, so the check is false until an error has stored a value
        // for that field.
        return value.equals(activity.errorView.getTag(viewId));
    }
}
