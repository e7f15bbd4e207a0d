/*
 * Screen for entering and confirming a new password in set, change or reset mode. onCreate copies
 * the Intent flags into a SetPwdPresenter, plus the contact, ticket and code in reset mode.
 * PasswordTextWatcher rechecks length and match on every keystroke. SavePwdClickListener either
 * shows the mismatch error or hands submission to the presenter. The presenter calls back through
 * onPasswordSet or onAccountNotFound, and mismatchShown and pendingPassword carry state between
 * those callbacks and the watcher.
 */
package com.transsion.xuanniao.account.pwd.view;

import app.account.email.AccountUtils;
import app.account.popup.DebouncedClickListener;
import app.account.storage.AccountStore;
import app.account.password.presenter.SetPwdPresenter;
import app.account.password.presenter.SetPwdView;
import app.pwd.verify.SetPwdInputListener;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.account.comm.widget.ErrorView;
import com.transsion.xuanniao.account.comm.widget.FormatView;
import com.transsion.xuanniao.account.comm.widget.PasswordInput;
import com.transsion.xuanniao.account.model.data.AccountRes;

import java.util.ArrayList;

import tech.palm.lib.athena.AthenaImpl;

public class SetPwdActivity extends BaseActivity implements SetPwdView {

    public FormatView formatView;
    public ErrorView errorView;
    public PasswordInput newPwdInput;
    public PasswordInput confirmPwdInput;

    public SetPwdPresenter presenter;

    /**
     * Never set back to false, so once a save attempt fails on mismatch, every later edit keeps
     * updating the message.
     */
    public boolean mismatchShown = false, isErrorShown;//点击保存发现两次密码不一致后，输入时才显示不一致提示

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xn_activity_set_pwd);
        // FLAG_SECURE blocks screenshots and hides the window content in the recent apps list.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        presenter = new SetPwdPresenter();
        // The flags are read before any view wiring because the format list, title and AthenaImpl
        // events below depend on them.
        presenter.isResetMode = getBooleanParam("isReset");
        presenter.view = this;
        presenter.isChangeMode = getBooleanParam("pwdChange");

        // In the other modes, these presenter fields are left untouched.
        if (presenter.isResetMode) {
            presenter.email = getStringParam("email");
            presenter.phone = getStringParam("phone");
            presenter.ticket = getStringParam("ticket");
            presenter.verificationCode = getStringParam("verification_code");
        }

        AccountUtils.setSecureFlag(this, true);

        if (presenter.isChangeMode) {
            getActionBar().setTitle(getString(R.string.xn_pwd_change));
        } else {
            getActionBar().setTitle(getString(R.string.xn_set_pwd));
        }

        getActionBar().setDisplayHomeAsUpEnabled(true);
        formatView = findViewById(R.id.formatView);

        String[] formatArray = new String[3];
        formatArray[0] = getString(R.string.xn_don) + getResources().getString(R.string.xn_pwd_format_list_1);
        formatArray[1] = getString(R.string.xn_don) + getResources().getString(R.string.xn_pwd_format_list_2);
        formatArray[2] = getString(R.string.xn_don) + getResources().getString(R.string.xn_pwd_format_list_3);
        //只有修改密码时才显示第一条提示
        int startIndex = presenter.isChangeMode ? 0 : 1;
        // List positions shift by one between modes, and the watcher accounts for that when
        // choosing an error index.
        ArrayList<String> formatList = new ArrayList<>();
        for (int i = startIndex; i < formatArray.length; i++) {
            formatList.add(formatArray[i]);
        }
        formatView.setFormats(formatList);

        errorView = findViewById(R.id.errorView);
        newPwdInput = findViewById(R.id.newPwdInput);
        confirmPwdInput = findViewById(R.id.confirmPwdInput);

        newPwdInput.setPwdLogoVisible(View.GONE);
        confirmPwdInput.setPwdLogoVisible(View.GONE);
        newPwdInput.setNeedCheck(true);
        confirmPwdInput.setNeedCheck(true);

        SavePwdClickListener listener = new SavePwdClickListener();
        View savePwdBtn = findViewById(R.id.savePwdBtn);
        savePwdBtn.setOnClickListener(listener);

        PasswordTextWatcher pwdTextWatcher = new PasswordTextWatcher();
        // One watcher serves both fields, so editing either one reruns the full check.
        newPwdInput.passwordView.addTextChangedListener(pwdTextWatcher);
        confirmPwdInput.passwordView.addTextChangedListener(pwdTextWatcher);

        SetPwdInputListener focusChange = new SetPwdInputListener(this);
        confirmPwdInput.setFocusChange(focusChange);

        if (presenter.isResetMode) {
            AthenaImpl.getInstance(this).resetPasswordShow();
        }

        if (presenter.isChangeMode) {
            AthenaImpl.getInstance(this).changePwdShow();
        }
    }

    /**
     * Sizes the placeholder to the navigation bar height on every resume; the null check allows
     * layouts that lack it.
     */
    @Override
    public void onResume() {
        super.onResume();
        View placeholderView = findViewById(R.id.placeholder);
        if (placeholderView != null) {
            ViewGroup.LayoutParams layoutParams = placeholderView.getLayoutParams();
            layoutParams.height = getNavigationBarHeight();
            placeholderView.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Finishes whenever the screen stops being visible, so leaving it drops any typed password
        // and the caller gets no OK result.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.view = null;
        }
    }

    @Override
    public String getPassword() {
        return newPwdInput.getText();
    }

    @Override
    public void onPasswordSet() {//密码设置成功
        // Only a stored logged-in flag triggers updating the cached account to record that a
        // password now exists; otherwise just the result is set.
        SharedPreferences sharedPreferences = getSharedPreferences("AccountPrefs", MODE_PRIVATE);
        if (sharedPreferences.getBoolean("is_logged_in", false)) {
            AccountRes account = AccountStore.Holder.INSTANCE.getAccount();
            if (account != null) {
                account.existPassword = true;
                AccountStore.Holder.INSTANCE.saveAccount(account);
            }
        }
        // In the reset flow, RESULT_OK makes SelectResetMethodActivity return the contact details
        // to its own caller.
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * Compared on every keystroke; while the new password equals it, the first shown format hint
     * stays marked.
     */
    public String pendingPassword;//被拒绝的新密码，再次输入相同密码时继续标记第一条错误

    @Override
    public void onAccountNotFound() {
        // Marks entry 0 and disables save until the watcher sees a different new password.
        formatView.setError(0);
        View savePwdBtn = findViewById(R.id.savePwdBtn);
        savePwdBtn.setEnabled(false);
        pendingPassword = newPwdInput.getText();
    }

    @Override
    public Context getContext() {
        return this;
    }

    public class PasswordTextWatcher implements TextWatcher {
        private final Activity activity = SetPwdActivity.this;

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            int errorIndex;
            // Text equal to the rejected password keeps index 0 regardless of length.
            // pendingPassword starts null and equals(null) is false, so this branch is inert until
            // onAccountNotFound runs.
            if (newPwdInput.getText().equals(pendingPassword)) {
                errorIndex = 0;
            } else {
                String newPassword = newPwdInput.getText();
                // Length rule is 4 to 16 characters inclusive: 3 or 17 fails, 4 or 16 passes.
                boolean isCorrectFormat = !TextUtils.isEmpty(newPassword) && newPassword.length() >= 4 && newPassword.length() <= 16;
                errorIndex = isCorrectFormat ? -1 : 0;
                // Change mode has one extra leading hint, so the length error moves from 0 to 1,
                // and both positions show the same xn_pwd_format_list_2 text.
                if (errorIndex != -1 && presenter.isChangeMode) {//更改密码时候需要处理下index
                    errorIndex += 1;
                }
            }

            formatView.setError(errorIndex);
            // The message needs both a real mismatch and an earlier failed save; an empty confirm
            // field never counts as a mismatch.
            if (isPasswordMismatch() && mismatchShown) {//确认密码有输入, 并且mismatch
                errorView.setVisibility(View.VISIBLE);
                errorView.setErrorText(getString(R.string.xn_pwd_not_same));
                activity.findViewById(R.id.savePwdBtn).setEnabled(false);
            } else {
                errorView.setVisibility(View.GONE);
                View savePwdBtn = activity.findViewById(R.id.savePwdBtn);

                // Save turns on only for a valid new password and a non-empty confirm field;
                // equality is left to the click handler until mismatchShown is set.
                boolean isCorrectFormat = (errorIndex == -1);
                boolean confirmPwdCheck = !TextUtils.isEmpty(confirmPwdInput.getText());
                savePwdBtn.setEnabled(isCorrectFormat && confirmPwdCheck);
            }

        }

    }

    /**
     * True only when both fields have text and differ, so a half-filled form is not a mismatch.
     */
    // PasswordInput's focus listener asks through this
    public static boolean isPasswordMismatch(SetPwdActivity activity) {
        return activity.isPasswordMismatch();
    }

    private boolean isPasswordMismatch() {
        return !TextUtils.isEmpty(newPwdInput.getText())
                && !TextUtils.isEmpty(confirmPwdInput.getText())
                && (!TextUtils.equals(newPwdInput.getText(), confirmPwdInput.getText()));
    }


    public class SavePwdClickListener extends DebouncedClickListener {
        private final Activity activity = SetPwdActivity.this;

        @Override
        public void onDebouncedClick(View v) {
            if (v.getId() == R.id.savePwdBtn) {
                // Setting mismatchShown makes later edits keep the message current, and save stays
                // disabled until the watcher re-enables it.
                if (isPasswordMismatch()) {
                    mismatchShown = isErrorShown = true;
                    errorView.setVisibility(View.VISIBLE);
                    errorView.setErrorText(getString(R.string.xn_pwd_not_same));
                    activity.findViewById(R.id.savePwdBtn).setEnabled(false);
                } else {
                    // Each mode logs its own click event; both fire if both flags are set.
                    if (presenter.isResetMode) {
                        AthenaImpl.getInstance(activity).resetPasswordCl();
                    }

                    if (presenter.isChangeMode) {
                        AthenaImpl.getInstance(activity).changePwdCl();
                    }
                    // Submission is handed to the presenter; this class reacts only through
                    // onPasswordSet and onAccountNotFound.
                    presenter.submitPassword();
                }
            }
        }
    }

}
