/*
 * Account verification by code. The user enters a phone number or e-mail address, types the image
 * captcha, requests a code and submits it. A presenter loads the captcha, checks the code and
 * reports back through the VerifyAccountView callbacks, and success finishes with RESULT_OK. One
 * InputWatcher shared by the three inputs recomputes error visibility, the get-code button and the
 * next button after every edit. Two preference values carry over between launches: a captcha lock
 * end time that restarts the presenter countdown, and the last send time that resumes the resend
 * countdown.
 */
package com.transsion.xuanniao.account.verify.view;

import app.account.popup.CountdownHelper;
import app.account.popup.DebouncedClickListener;
import app.account.storage.AccountStore;
import app.account.email.AccountUtils;
import app.verify.listener.AccountCaptchaListener;
import app.verify.listener.AccountCountryPickListener;
import app.verify.listener.AccountSmsCodeListener;
import app.account.resetpassword.VerifyAccountPresenter;
import app.account.resetpassword.VerifyAccountView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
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
import com.transsion.xuanniao.account.comm.widget.AccountInput;
import com.transsion.xuanniao.account.comm.widget.CaptchaCodeInput;
import com.transsion.xuanniao.account.comm.widget.ErrorView;
import com.transsion.xuanniao.account.comm.widget.SmsCodeInput;
import com.transsion.xuanniao.account.model.data.AccountRes;

import tech.palm.lib.athena.AthenaImpl;

public class VerifyAccountActivity extends BaseActivity implements VerifyAccountView {
    /**
     * A result under this code carries the chosen country code in the key_cc extra.
     */
    public int countryCodeRequestCode = 1001;
    public VerifyAccountPresenter presenter;
    public AccountInput accountInput;
    public CaptchaCodeInput captchaInput;
    public SmsCodeInput smsCodeInput;
    public ErrorView errorView;
    /**
     * Set in onStop when the suggestion popup was open, so onResume can reopen it once.
     */
    public boolean popupWasShowing = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xn_activity_verify_account);
        presenter = new VerifyAccountPresenter();
        // Linked before loadCaptcha so results of that call can reach this activity through the
        // view callbacks.
        presenter.view = this;
        presenter.loadCaptcha();
        getActionBar().setTitle(getString(R.string.xn_verify_account));
        getActionBar().setDisplayHomeAsUpEnabled(true);
        TextView note = findViewById(R.id.note);
        int operation = getIntent().getIntExtra("operation", -1);
        String operationTitle = "";
        // The operation extra is a string resource id; -1 leaves the title empty in the note.
        if (operation != -1){
            operationTitle = getString(operation);
        }
        note.setText(getFormattedString(R.string.xn_verify_account_note, operationTitle, getIntent().getStringExtra("accountId")));
        accountInput = findViewById(R.id.accountInput);
        captchaInput = findViewById(R.id.captchaCodeInput);
        smsCodeInput = findViewById(R.id.smsCodeInput);
        errorView = findViewById(R.id.errorView);
        // Shows the presenter's current country code. onActivityResult and onRestoreInstanceState
        // replace it later.
        accountInput.setCc(presenter.getFormattedCountryCode());
        accountInput.setInputListener(new AccountCountryPickListener(this));
        captchaInput.setCaptchaListener(new AccountCaptchaListener(this));
        smsCodeInput.setSmsCodeListener(new AccountSmsCodeListener(this));
        // One watcher serves all three fields because its checks always cover all of them
        // together.
        InputWatcher watcher = new InputWatcher();
        accountInput.editText.addTextChangedListener(watcher);
        captchaInput.editText.addTextChangedListener(watcher);
        smsCodeInput.edit.addTextChangedListener(watcher);
        findViewById(R.id.next).setOnClickListener(new VerifyAccountButtonListener());
        findViewById(R.id.verifyPwd).setOnClickListener(new VerifyAccountButtonListener());
        SharedPreferences prefs = getSharedPreferences("AccountPrefs", MODE_PRIVATE);
        long limitEndTime = prefs.getLong("key_captcha_limit_verify", 0);
        // The countdown starts only when a lock end time was saved; 0 means none.
        if (limitEndTime > 0){
            presenter.startCountdown(limitEndTime);
        }
        View verifyPwdView = findViewById(R.id.verifyPwd);
        boolean isLoggedIn = getSharedPreferences("AccountPrefs", MODE_PRIVATE).getBoolean("is_logged_in", false);
        boolean pwdSetExist = false;
        if (isLoggedIn) {
            AccountRes accountRes = AccountStore.Holder.INSTANCE.getAccount();
            pwdSetExist = accountRes.existPassword;
        }
        // The password option is shown only for a logged-in account that has a password. INVISIBLE
        // keeps its layout space.
        verifyPwdView.setVisibility(pwdSetExist ? View.VISIBLE : View.INVISIBLE);
        // Resumes the resend countdown from the send time saved by showCodeSent; 0 when no code
        // was sent.
        smsCodeInput.resumeCountDown(getSharedPreferences("AccountPrefs", MODE_PRIVATE).getLong("key_verify_account", 0L));
    }

    @Override
    public boolean isTouchOutsideView(View v, MotionEvent ev) {
        // True only when the touch misses all three edit fields.
        return !isTouchInsideView(accountInput.getEdit(), ev) &&
                !isTouchInsideView(captchaInput.getEdit(), ev) &&
                !isTouchInsideView(smsCodeInput.getEdit(), ev);
    }

    @Override
    public void onResume() {
        super.onResume();
        View placeholder = findViewById(R.id.placeholder);
        ViewGroup.LayoutParams layoutParams = placeholder.getLayoutParams();
        layoutParams.height = getNavigationBarHeight();
        placeholder.setLayoutParams(layoutParams);
        // Reopens the popup only if onStop closed it, the account field still has focus and its
        // type is 2. Clearing the flag makes this happen once per stop.
        if (accountInput != null && accountInput.getEdit().hasFocus() && accountInput.getType() == 2) {
            if (popupWasShowing) {
                popupWasShowing = false;
                accountInput.showAssociation();
            }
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A missing result intent is ignored, along with other request codes and cancels.
        if (requestCode == countryCodeRequestCode && resultCode == RESULT_OK && data != null){
            presenter.countryCode = data.getStringExtra("key_cc");
            accountInput.setCc(presenter.getFormattedCountryCode());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            // Stops the lock countdown and detaches the view so the presenter no longer calls into
            // this activity.
            CountdownHelper countdown = presenter.countdown;
            if (countdown != null) {
                countdown.stop();
            }
            presenter.view = null;
        }
        // Clears the running resend countdown on screen exit. A later launch resumes it from the
        // saved send time.
        smsCodeInput.resetCountDown();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public int getAccountType() {
        return accountInput.getType();
    }

    @Override
    public String getAccount() {
        return accountInput.getText();
    }

    @Override
    public void showCaptcha(Bitmap bitmap) {
        captchaInput.setImageBitmap(bitmap);
    }

    @Override
    public String getCaptchaCode() {
        return captchaInput.getText();
    }

    @Override
    public void hideCaptcha() {
        captchaInput.setImageResource(R.drawable.xn_reduction);
    }

    @Override
    public void showUnregistered() {
        errorView.setErrorText(getString(R.string.xn_not_exist));
        errorView.setVisibility(View.VISIBLE);
        // Tags the account text reported as unregistered, so InputWatcher keeps the error shown
        // while the field still equals it.
        errorView.setTag(R.id.accountInput, accountInput.getText());
    }

    @Override
    public void showCodeSent() {
        showToast(getString(R.string.xn_sent));
        // Reset before start so an already running countdown restarts instead of continuing.
        smsCodeInput.resetCountDown();
        smsCodeInput.startCountDown();
        smsCodeInput.setGetCodeEnable(false);
        SharedPreferences prefs = this.getSharedPreferences("AccountPrefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // The send time is persisted so a later onCreate can resume the countdown through
        // resumeCountDown.
        editor.putLong("key_verify_account", System.currentTimeMillis());
        editor.apply();
    }

    @Override
    public void showCaptchaError() {
        errorView.setErrorText(getString(R.string.xn_captcha_error));
        errorView.setVisibility(View.VISIBLE);
        // Same tag scheme as the account error, keyed by the captcha field id.
        errorView.setTag(R.id.captchaInput, captchaInput.getText());
    }

    @Override
    public void showMonthLimitDialog() {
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
    public void showCodeError() {
        errorView.setErrorText(getString(R.string.xn_code_error));
        errorView.setVisibility(View.VISIBLE);
        // Same tag scheme, keyed by the code field id.
        errorView.setTag(R.id.smsCodeInput, smsCodeInput.getText());
    }

    @Override
    public String getVerifyCode() {
        return smsCodeInput.getText();
    }

    @SuppressLint("StringFormatInvalid")
    @Override
    public void updateCountdown(boolean isLocked, long timeLeft) {
        // The shared error view also carries the lock message. On unlock it is hidden even if a
        // tagged field error still applies, until the next edit re-runs InputWatcher.
        if (isLocked){
            String str = AccountUtils.formatDuration(timeLeft);
            errorView.setErrorText(getFormattedString(R.string.xn_frequent_count, str));
            errorView.setVisibility(View.VISIBLE);
        }else {
            errorView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onVerifySuccess() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the four entered values. Restoring them replaces the input values set up in
        // onCreate and reformats the country code.
        outState.putString("account", accountInput.getText());
        outState.putString("countryCode", presenter.getCountryCode());
        outState.putString("imageCaptcha", captchaInput.getText());
        outState.putString("verification", smsCodeInput.getText());
    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        accountInput.setText(savedInstanceState.getString("account"));
        presenter.countryCode = savedInstanceState.getString("countryCode");
        accountInput.setCc(presenter.getFormattedCountryCode());
        captchaInput.setText(savedInstanceState.getString("imageCaptcha"));
        smsCodeInput.setText(savedInstanceState.getString("verification"));
    }

    @Override
    public void onStop() {
        super.onStop();
        // Closes the popup while stopped and remembers to reopen it in onResume.
        if (accountInput != null && accountInput.popupWindow != null && accountInput.popupWindow.isShowing()) {
            popupWasShowing = true;
            accountInput.dismissAssociation();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (accountInput != null) {
            // The popup may show only while the window has focus.
            accountInput.setCanShowPopView(hasFocus);
        }
    }

    public class InputWatcher implements TextWatcher {
        public final VerifyAccountActivity activity;

        public InputWatcher() {
            activity = VerifyAccountActivity.this;
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}
        @Override
        public void afterTextChanged(Editable s) {
            // The error stays visible if any field still holds the exact text that was rejected,
            // or while the lock countdown runs. For example, if captcha "ab12" was rejected,
            // changing it to "ab13" hides the error unless another field still matches its tag.
            boolean shouldShow = isTagMatching(activity, R.id.captchaInput, captchaInput.getText())
                    || isTagMatching(activity, R.id.accountInput, accountInput.getText())
                    || isTagMatching(activity, R.id.smsCodeInput, smsCodeInput.getText())
                    || (presenter.countdown != null && presenter.countdown.running);
            errorView.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
            updateSmsButton(activity);
            View next = activity.findViewById(R.id.next);
            // Both values are trimmed first. Example: a code of " 123 " trims to 3 characters and
            // keeps next disabled, while "1234" enables it once an account is entered.
            next.setEnabled(accountInput.getText().trim().length() > 0 && smsCodeInput.getText().trim().length() >= 4);
        }
    }

    public class VerifyAccountButtonListener extends DebouncedClickListener {
        public final VerifyAccountActivity activity;
        public VerifyAccountButtonListener() {
            activity = VerifyAccountActivity.this;
        }
        @Override
        public void onDebouncedClick(View view) {
            if (view.getId() == R.id.next){
                // This event is reported only when the screen was opened with source "CD".
                if("CD".equals(getIntent().getStringExtra("source"))){
                    AthenaImpl.getInstance(activity).verifyAccountShow();
                }
                // The presenter reads the account, type and code through the view getters and
                // answers with onVerifySuccess or one of the error callbacks.
                presenter.verifyCode();
            } else if (view.getId() == R.id.verifyPwd){
                // Finishes with no result set, returning to the screen that launched this one.
                finish();
            }
        }
        @Override
        public void onFastClick(View view) {
            // A quick repeat tap on verifyPwd still leaves the screen, while quick repeats on next
            // are not acted on here.
            if (view.getId() == R.id.verifyPwd){
                finish();
            }
        }
    }

    public static boolean isTagMatching(VerifyAccountActivity activity, int tagId, String text) {
        // Compares the field text with the tag saved when that field's error was shown. An
        // untagged field gives a null tag, so the result is false.
        return text.equals(activity.errorView.getTag(tagId));
    }

    public static void updateSmsButton(VerifyAccountActivity activity) {
        // While the resend countdown runs, the get-code button stays disabled whatever the input.
        if (activity.smsCodeInput.counting) {
            activity.smsCodeInput.setGetCodeEnable(false);
        } else {
            // type 3 is a phone number, anything else is checked as an e-mail address
            boolean isAccountValid = activity.accountInput.getType() == 3 ?
                    AccountUtils.isValidPhoneNumber(activity.accountInput.getText()) :
                    activity.accountInput.getText().matches("^([A-Za-z0-9_\\-.])+@([A-Za-z0-9_\\-])+\\.([A-Za-z]{2,6})$");
            activity.smsCodeInput.setGetCodeEnable(isAccountValid && activity.captchaInput.getText().length() >= 4);
        }
    }
}
