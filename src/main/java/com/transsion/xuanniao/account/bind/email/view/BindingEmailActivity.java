/*
 * Runs the screen where the user binds an email address to an account, and acts as the view that
 * EmailBindPresenter calls back into. onCreate wires the three inputs to one shared text watcher,
 * restores saved countdowns from the "AccountPrefs" preferences, and asks the presenter for a
 * captcha image. The watcher re-runs after every keystroke to decide whether the error line stays
 * visible and whether the get-code and bind buttons are enabled. The presenter reaches the view
 * through presenter.view, which is set in onCreate and cleared in onDestroy. On success the chosen
 * email is handed back to the caller as the "email" result extra.
 */
package com.transsion.xuanniao.account.bind.email.view;

import account.bind.email.listener.EmailCaptchaListener;
import account.bind.email.listener.EmailKeyboardListener;
import account.bind.email.listener.EmailSmsListener;
import app.email.bind.presenter.EmailBindPresenter;
import app.email.bind.presenter.EmailBindView;
import app.account.storage.AccountStore;
import app.account.email.AccountUtils;
import app.account.popup.DebouncedClickListener;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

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

public class BindingEmailActivity extends BaseActivity implements EmailBindView {

    public EmailInput emailInput;
    public CaptchaCodeInput captchaInput;
    public SmsCodeInput smsCodeInput;
    public ErrorView errorView;
    public EmailBindPresenter presenter;
    public int spaceBelowEmail = 0;
    public int originalEmailBottom = 0;
    public RelativeLayout inputLayout;
    public boolean focusPending = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xn_activity_binding_email);
        // The presenter is created before any listener or countdown is wired, because the watcher
        // and the stored-countdown restore both read presenter state.
        presenter = new EmailBindPresenter();
        presenter.view = this;
        String accountId = getIntent().getStringExtra("accountId");
        getActionBar().setTitle(getString(R.string.xn_bind_email));
        getActionBar().setDisplayHomeAsUpEnabled(true);
        inputLayout = findViewById(R.id.inputL);
        TextView tips = findViewById(R.id.tips);
        tips.setText(
                getFormattedString(R.string.xn_binding_for, getString(R.string.xn_email_middle), getIntent().getStringExtra("accountId")));
        emailInput = findViewById(R.id.emailInput);
        captchaInput = findViewById(R.id.captchaCodeInput);
        smsCodeInput = findViewById(R.id.smsCodeInput);
        errorView = findViewById(R.id.errorView);

        findViewById(R.id.bindBtn).setOnClickListener(new BindClickListener());
        // One watcher serves all three fields, so editing any one of them rechecks the error line
        // and both buttons together.
        EmailTextWatcher emailTextWatcher = new EmailTextWatcher();
        emailInput.edit.addTextChangedListener(emailTextWatcher);
        captchaInput.editText.addTextChangedListener(emailTextWatcher);
        smsCodeInput.edit.addTextChangedListener(emailTextWatcher);

        emailInput.setAssociationListener(new EmailKeyboardListener(this));
        captchaInput.setCaptchaListener(new EmailCaptchaListener(this));
        smsCodeInput.setSmsCodeListener(new EmailSmsListener(this));

        // This listener only submits for bindBtn, so a click on this layout only dismisses the
        // email suggestion popup.
        findViewById(R.id.bindEmailL).setOnClickListener(new BindClickListener());

        SharedPreferences prefs = getSharedPreferences("AccountPrefs", MODE_PRIVATE);
        // A stored value above 0 means a countdown was saved earlier, so the presenter resumes it;
        // 0 (nothing stored) skips it.
        long saveTime = prefs.getLong("key_captcha_limit_bind", 0);
        if (saveTime > 0) {
            presenter.startCountdown(saveTime);
        }

        // Holds the time of the last successful code send, written by onCodeSent, so the SMS
        // resend countdown survives the activity being recreated.
        long saveCountTime = prefs.getLong("key_binding_email_count", 0);
        smsCodeInput.resumeCountDown(saveCountTime);

        presenter.requestCaptcha();
    }

    public class EmailTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The error stays shown while any field still equals the value saved in its error tag,
            // or while the presenter's countdown runs. Editing the field that caused an error
            // therefore hides it. An untagged field returns false here.
            boolean visible = matchesErrorTag(R.id.captchaInput, captchaInput.getText())
                    || matchesErrorTag(R.id.phoneInput, emailInput.getText())
                    || matchesErrorTag(R.id.smsCodeInput, smsCodeInput.getText())
                    || (presenter.countdownTimer != null && presenter.countdownTimer.running);
            errorView.setVisibility(visible ? View.VISIBLE : View.GONE);
            refreshGetCodeButton();
            findViewById(R.id.bindBtn).setEnabled(emailInput.getText().matches("^([A-Za-z0-9_\\-.])+@([A-Za-z0-9_\\-])+\\.([A-Za-z]{2,6})$")
                    && smsCodeInput.getText().trim().length() >= 4);

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        View ph = findViewById(R.id.placeholder);
        ViewGroup.LayoutParams lp = ph.getLayoutParams();
        // The placeholder is resized on every resume to match the navigation bar height, so the
        // bottom content stays clear of it.
        lp.height = getNavigationBarHeight();
        ph.setLayoutParams(lp);

        // Shows the suggestion popup again only if onStop hid it, and only while the email field
        // still has text and focus. The flag is cleared first so this runs once.
        if (emailInput != null && !TextUtils.isEmpty(emailInput.getText())
                && emailInput.getEdit().hasFocus() && focusPending) {
            focusPending = false;
            emailInput.showAssociation();
        }
    }

    @Override
    public boolean isTouchOutsideView(View v, MotionEvent event) {
        // Returns true only when the touch lands outside all three edit fields.
        return !isTouchInsideView(emailInput.getEdit(), event)
                && !isTouchInsideView(captchaInput.getEdit(), event)
                && !isTouchInsideView(smsCodeInput.getEdit(), event);
    }


    // True while the input still holds the value that last produced the shown error.
    public boolean matchesErrorTag(int errorTagKey, String currentValue) {
        Object record = errorView.getTag(errorTagKey);
        // currentValue must not be null. A missing tag gives null, which never equals a string.
        return currentValue.equals(record);
    }

    public void refreshGetCodeButton() {
        // The button stays disabled while a resend countdown runs. Otherwise it needs a valid
        // email and at least 4 captcha characters; this count is not trimmed, unlike the SMS code
        // check.
        if (smsCodeInput.counting) {
            smsCodeInput.setGetCodeEnable(false);
        } else {
            smsCodeInput.setGetCodeEnable(emailInput.getText().matches("^([A-Za-z0-9_\\-.])+@([A-Za-z0-9_\\-])+\\.([A-Za-z]{2,6})$")
                    && captchaInput.getText().length() >= 4);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the presenter's countdown and clears the view link set in onCreate, so the
        // presenter no longer holds this activity.
        if (presenter != null) {
            if (presenter.countdownTimer != null) {
                presenter.countdownTimer.stop();
            }
            presenter.view = null;
        }
        smsCodeInput.resetCountDown();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        AccountRes accountRes = AccountStore.Holder.INSTANCE.getAccount();
        if (accountRes != null) {
            // Reports an abandoned bind with 0, and passes 1 if the stored account already had an
            // email.
            AthenaImpl.getInstance(this).bindEnd("email", 0, !TextUtils.isEmpty(accountRes.email) ? 1 : 0);
        }
    }

    @Override
    public String getEmail() {
        return emailInput.getText();
    }

    @Override
    public String getVerificationCode() {
        return smsCodeInput.getText();
    }

    @Override
    public void onSuccess() {
        AthenaImpl.getInstance(this).bindEnd("email", 1, 1);
        Intent intent = new Intent();
        // ManageEmailActivity reads this "email" extra when it receives RESULT_OK.
        intent.putExtra("email", emailInput.getText());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void showCaptcha(Bitmap bitmap) {
        captchaInput.setImageBitmap(bitmap);
    }

    @Override
    public void refreshCaptcha() {
        captchaInput.setImageResource(R.drawable.xn_reduction);
    }

    @Override
    public String getCaptchaCode() {
        return captchaInput.getText();
    }

    @Override
    public void onCodeSent() {
        SharedPreferences prefs = getSharedPreferences("AccountPrefs", MODE_PRIVATE);
        long time = System.currentTimeMillis();
        // The send time is stored so onCreate can resume the countdown through resumeCountDown
        // after recreation.
        prefs.edit().putLong("key_binding_email_count", time).apply();
        showToast(getString(R.string.xn_sent));
        // Resetting first makes any countdown still running restart from the beginning.
        smsCodeInput.resetCountDown();
        smsCodeInput.startCountDown();

        smsCodeInput.setGetCodeEnable(false);
    }

    @Override
    public void onCodeLimitReached() {
        new PromptDialog.Builder(this, R.style.dialog_soft_input)
                .setTitle(getString(R.string.xn_frequent_operation))
                .setMessage(getString(R.string.xn_limit_month))
                .setPositiveButton(getString(R.string.xn_confirm), null)
                .show();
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
    public void onTicketInvalid() {
        errorView.setErrorText(getString(R.string.xn_captcha_error));
        errorView.setVisibility(View.VISIBLE);
        // Tagging the error with the current captcha text lets the watcher hide it once that text
        // changes.
        errorView.setTag(R.id.captchaInput, captchaInput.getText());
    }

    @Override
    public void showCodeError() {
        errorView.setErrorText(getString(R.string.xn_code_error));
        errorView.setVisibility(View.VISIBLE);
        // Tags the SMS code that caused the error, so the watcher hides the message once the code
        // is edited.
        errorView.setTag(R.id.smsCodeInput, smsCodeInput.getText());
    }


    @Override
    public Context getContext() {
        return this;
    }

    @SuppressLint("StringFormatInvalid")
    @Override
    public void showAlreadyBound() {
        new PromptDialog.Builder(this, R.style.dialog_soft_input)
                .setTitle(getString(R.string.xn_cannot_bind))
                .setMessage(getFormattedString(R.string.xn_cannot_bind_note, getString(R.string.xn_email_middle)))
                .setPositiveButton(getString(R.string.xn_got_it), null)
                .show();
    }


    @SuppressLint("StringFormatInvalid")
    @Override
    public void updateCountdown(boolean visible, long remainingMillis) {
        // When visible, the remaining time is formatted through AccountUtils.formatDuration into
        // the frequent-operation message.
        if (visible) {
            errorView.setErrorText(getFormattedString(R.string.xn_frequent_count, AccountUtils.formatDuration(remainingMillis)));
            errorView.setVisibility(View.VISIBLE);
        } else {
            errorView.setVisibility(View.GONE);
        }
    }


    public class BindClickListener extends DebouncedClickListener {
        @Override
        public void onDebouncedClick(View v) {
            if (v.getId() == R.id.bindBtn) {
                // Only the bind button submits. Every debounced click, including on the bindEmailL
                // layout, then closes the suggestion popup.
                presenter.submit();
            }
            emailInput.dismissAssociation();
        }
    }

    // Hide the suggestion popup while stopped; onResume shows it again.
    @Override
    public void onStop() {
        super.onStop();
        if (emailInput != null && emailInput.isAssociationShowing()) {
            // Tells onResume to show the popup again after the activity returns.
            focusPending = true;
            emailInput.dismissAssociation();
        }
    }


    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The three input texts are saved under fixed keys that onRestoreInstanceState reads back.
        outState.putString("email", emailInput.getText());
        outState.putString("smsCode", smsCodeInput.getText());
        outState.putString("captchaCode", captchaInput.getText());
    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Each key is checked before it is read, so a bundle missing a key leaves that field
        // unchanged.
        if (savedInstanceState.containsKey("email")) {
            emailInput.setText(savedInstanceState.getString("email"));
        }
        if (savedInstanceState.containsKey("smsCode")) {
            smsCodeInput.setText(savedInstanceState.getString("smsCode"));
        }
        if (savedInstanceState.containsKey("captchaCode")) {
            captchaInput.setText(savedInstanceState.getString("captchaCode"));
        }
    }
}
