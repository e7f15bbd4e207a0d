/*
 * Password check screen that other flows start for a result. The user types a password, a
 * presenter verifies it and calls back through the VerifyPwdView methods, and success finishes
 * with RESULT_OK. onCreate links the presenter to this view before calling setupViews, which
 * subclasses may override. setupViews copies the title and account into the presenter, and the
 * note text and click handling read them from there. A lockout end time kept in preferences starts
 * a presenter countdown that blocks the next button. The verifyCode link instead opens
 * VerifyAccountActivity for a result and treats its RESULT_OK as a passed check.
 */
package com.transsion.xuanniao.account.pwd.view;

import app.account.popup.DebouncedClickListener;
import app.account.email.AccountUtils;
import app.account.password.presenter.VerifyPwdPresenter;
import app.account.password.presenter.VerifyPwdView;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.account.comm.widget.ErrorView;
import com.transsion.xuanniao.account.comm.widget.PasswordInput;
import com.transsion.xuanniao.account.verify.view.VerifyAccountActivity;

import tech.palm.lib.athena.AthenaImpl;

public class VerifyPwdActivity extends BaseActivity implements VerifyPwdView {
    public PasswordInput passwordInput;
    public ErrorView errorView;
    /**
     * Compared in onActivityResult to recognise a successful account verification started from the
     * verifyCode link.
     */
    public int verifyRequestCode = 1001;
    public VerifyPwdPresenter presenter;
    public static int passwordRequestCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new VerifyPwdPresenter();
        // Linked before setupViews so presenter callbacks can reach this activity. onDestroy sets
        // it back to null.
        presenter.view = this;
        AthenaImpl.getInstance(this).identityVerifyShow(getIntent().getStringExtra("source"));
        AccountUtils.setSecureFlag(this,true);
        setupViews();
    }

    public void setupViews() {
        setContentView(R.layout.xn_activity_verify_pwd);
        // Filled from overridable getters, so a subclass can supply title and account without
        // intent extras.
        presenter.title = getOperationTitle();
        presenter.account = getAccountId();
        getActionBar().setTitle(getString(R.string.xn_verify_pwd));
        getActionBar().setDisplayHomeAsUpEnabled(true);
        passwordInput = findViewById(R.id.passwordInput);
        passwordInput.passwordView.addTextChangedListener(new PasswordWatcher());
        TextView note = findViewById(R.id.note);
        note.setText(getFormattedString(R.string.xn_verify_pwd_note, presenter.title, presenter.account));
        // The verifyCode link keeps its layout visibility unless this extra is true, but its click
        // listener is attached in either case.
        boolean havePhoneOrEmail = getIntent().getBooleanExtra("havePhoneOrEmail", false);
        if (havePhoneOrEmail){
            findViewById(R.id.verifyCode).setVisibility(View.VISIBLE);
        }
        findViewById(R.id.verifyCode).setOnClickListener(new ButtonClickListener());
        findViewById(R.id.forgetPwd).setOnClickListener(new ButtonClickListener());
        findViewById(R.id.next).setOnClickListener(new ButtonClickListener());
        errorView = findViewById(R.id.errorView);
        SharedPreferences prefs = getSharedPreferences("AccountPrefs", MODE_PRIVATE);
        // 0 means no lockout was saved; the presenter receives the value either way.
        long limitEndTime = prefs.getLong("key_verify_pwd_limit", 0);
        presenter.startLockCountdown(limitEndTime);
    }

    @Override
    public void onResume() {
        super.onResume();
        View placeholder = findViewById(R.id.placeholder);
        // Skipped when the layout has no placeholder; otherwise its height is reset to the
        // navigation bar height on every resume.
        if (placeholder != null) {
            ViewGroup.LayoutParams layoutParams = placeholder.getLayoutParams();
            layoutParams.height = getNavigationBarHeight();
            placeholder.setLayoutParams(layoutParams);
        }
    }

    public String getOperationTitle(){
        // The extra holds a string resource id; -1 means it was not passed and gives an empty
        // title.
        int operation = getIntent().getIntExtra("operation", -1);
        if (operation == -1){
            return "";
        }else {
            return getString(operation);
        }
    }

    public String getAccountId(){
        return getIntent().getStringExtra("accountId");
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
        // Only a successful account-verification result counts; other request codes and cancelled
        // results are ignored.
        if (requestCode == verifyRequestCode && resultCode == RESULT_OK){
            onSuccess();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping the timer and detaching the view keep the presenter from updating a destroyed
        // activity.
        if (presenter.lockTimer != null) {
            presenter.lockTimer.stop();
        }
        presenter.view = null;
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public String getPassword() {
        return passwordInput.getText();
    }

    @Override
    public void onSuccess() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onPasswordWrong() {
        errorView.setErrorText(getString(R.string.xn_pwd_error));
        errorView.setVisibility(View.VISIBLE);
        // Stores the rejected password as a tag, so updateButtonState keeps the error visible only
        // while the field still holds exactly that text.
        errorView.setTag(R.id.passwordInput, passwordInput.getText());
    }

    @Override
    public void onLockStateChanged(boolean isLocked, long timeLeft) {
        if (isLocked){
            if (errorView != null){
                String str = AccountUtils.formatDuration(timeLeft);
                errorView.setErrorText(getFormattedString(R.string.xn_pwd_limit, str));
                errorView.setVisibility(View.VISIBLE);
            }
        }else {
            if (errorView != null){
                // Overwrites the stored rejected password once the lock ends, so a stale match no
                // longer keeps the error visible.
                errorView.setTag(R.id.passwordInput, "-1");
                errorView.setErrorText("");
                errorView.setVisibility(View.GONE);
            }
            // Recomputes the error and button state now that the lock has ended.
            updateButtonState();
        }
    }

    public final void updateButtonState() {
        // Example: after "abc" is rejected, typing "abcd" hides the error, and deleting back to
        // "abc" shows it again. A running lock timer shows it regardless of the text.
        boolean shouldShow = passwordInput.getText().equals(errorView.getTag(R.id.passwordInput)) || presenter.lockTimer != null && presenter.lockTimer.running;
        errorView.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
        // Next is enabled only with a non-empty password and no running lock timer.
        findViewById(R.id.next).setEnabled(!TextUtils.isEmpty(passwordInput.getText()) && (presenter.lockTimer == null || !presenter.lockTimer.running));
    }

    public class ButtonClickListener extends DebouncedClickListener {
        public final VerifyPwdActivity activity;

        public ButtonClickListener() {
            activity = VerifyPwdActivity.this;
        }

        @Override
        public void onDebouncedClick(View view) {
            if (view.getId() == R.id.verifyCode){
                Intent intent = new Intent(activity, VerifyAccountActivity.class);
                intent.putExtra("source", "CD");
                // Passes on the same operation id and account so the verification screen's note
                // names the same action and account.
                intent.putExtra("operation", getIntent().getIntExtra("operation", -1));
                intent.putExtra("accountId", presenter.account);
                // The result comes back through onActivityResult under verifyRequestCode.
                startActivityForResult(intent, verifyRequestCode);
            }else if (view.getId() == R.id.forgetPwd){
                Intent intent = new Intent(activity, SelectResetMethodActivity.class);
                startActivity(intent);
            } else if (view.getId() == R.id.next){
                // This event is reported only when the operation title equals the logout string.
                if (getString(R.string.xn_logout_account).equals(presenter.title)) {
                    AthenaImpl.getInstance(activity).logoutVerifyNextCl();
                }
                if("CD".equals(getIntent().getStringExtra("source"))){
                    AthenaImpl.getInstance(activity).verifyAccountShow();
                }
                // The presenter reads the password through getPassword and answers with onSuccess
                // or onPasswordWrong.
                presenter.verifyPassword();
            }
        }
    }

    public class PasswordWatcher implements TextWatcher {
        public final VerifyPwdActivity activity;

        public PasswordWatcher() {
            activity = VerifyPwdActivity.this;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Every edit re-checks error visibility and whether next is enabled.
            activity.updateButtonState();
        }
    }
}
