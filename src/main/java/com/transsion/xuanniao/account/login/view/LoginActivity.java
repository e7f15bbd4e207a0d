/*
 * Runs the login screen as the LoginView of a LoginPresenter that it creates in onCreate, so input
 * widgets feed the presenter and the presenter's results come back through the overridden view
 * methods. Two methods hold the screen state together. showMode decides which inputs are visible
 * from presenter.useVerificationCode and the captcha state. updateButtons, called by showMode and
 * on every text change, enables the get-code and login buttons from what is typed. Lockout end
 * times and a session-timeout flag saved in AccountPrefs are read at start to resume countdowns or
 * show the timeout dialog.
 */
package com.transsion.xuanniao.account.login.view;

import account.login.presenter.CloudConfigRequest;
import account.login.presenter.LoginPresenter;
import account.login.presenter.LoginView;
import app.account.email.AccountUtils;
import app.account.network.NetworkRequester;
import app.account.popup.DebouncedClickListener;
import app.account.popup.DebouncedClickSpan;
import app.account.popup.HighlightLinkMovementMethod;
import app.account.prefs.AccountPrefs;
import app.account.storage.AccountStore;
import app.account.util.EllipsizeLayoutListener;
import app.login.country.AccountInputListener;
import app.login.country.AgreementCheckListener;
import app.login.country.CaptchaListener;
import app.login.country.CountryChangeListener;
import app.login.country.DeleteAccountClickListener;
import app.login.country.DeveloperPolicyTrackClickListener;
import app.login.country.FacebookCancelClickListener;
import app.login.country.FacebookLoginClickListener;
import app.login.country.FacebookLoginHelper;
import app.login.country.FinishClickListener;
import app.login.country.ForgotPasswordClickListener;
import app.login.country.GoogleCancelClickListener;
import app.login.country.GoogleLoginClickListener;
import app.login.country.GoogleLoginHelper;
import app.login.country.HelpClickListener;
import app.login.country.LaterClickListener;
import app.login.country.LoginNoopClickListener;
import app.login.country.PrivacyPolicyClickListener;
import app.login.country.PrivacyPolicyTrackClickListener;
import app.login.country.ReloginClickListener;
import app.login.country.SmsCodeCallback;
import app.login.country.SmsInputListener;
import app.login.country.UserAgreementClickListener;
import app.login.country.UserAgreementTrackClickListener;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.transsion.palmsdk.auth.PalmAuthManager;
import com.transsion.palmsdk.data.PalmAuthRequest;
import com.transsion.widgetslib.dialog.PromptDialog;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.auth.view.PalmAuthActivity;
import com.transsion.xuanniao.account.center.view.UserCenterActivity;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.account.comm.widget.AccountInput;
import com.transsion.xuanniao.account.comm.widget.CaptchaCodeInput;
import com.transsion.xuanniao.account.comm.widget.ErrorView;
import com.transsion.xuanniao.account.comm.widget.PasswordInput;
import com.transsion.xuanniao.account.comm.widget.SmsCodeInput;
import com.transsion.xuanniao.account.help.view.WebViewActivity;
import com.transsion.xuanniao.account.model.data.AccountRes;
import com.transsion.xuanniao.account.model.data.CloudConfigRes;
import com.transsion.xuanniao.account.model.data.ConfigReq;
import com.transsion.xuanniao.account.model.data.LoginRes;
import com.transsion.xuanniao.account.model.data.PolicyRes;

/**
 * 登录页：验证码登录、账号密码登录（带图形验证码）、Google / Facebook 登录。
 * 调用方传入 "source"、"isFinish"，授权流程另传 "auth_request"；登录成功返回 RESULT_OK。
 */
public class LoginActivity extends BaseActivity implements LoginView {
    /**
     * Created fresh in each onCreate; its view field points back here until onDestroy sets it to
     * null.
     */
    public LoginPresenter presenter;
    /**
     * Matched in onActivityResult: a RESULT_OK result carrying key_cc sets the presenter's country
     * code.
     */
    public int countryRequestCode = 1001;
    /**
     * Matched in onActivityResult: a RESULT_OK result brings back the phone or email to prefill
     * and switches the screen to password mode.
     */
    public int resetRequestCode = 1002;
    public GoogleLoginHelper googleLoginHelper = new GoogleLoginHelper();
    public FacebookLoginHelper facebookLoginHelper = new FacebookLoginHelper();
    public AccountInput accountInput;
    public CaptchaCodeInput captchaInput;
    public SmsCodeInput codeInput;
    public PasswordInput passwordInput;
    public ErrorView errorView;
    public CheckBox agreementView;
    public LinkStrings linkStrings = new LinkStrings();
    public Tracker tracker = new Tracker();
    public PromptDialog timeoutDialog;
    /**
     * Set in onLoginSuccess before finish, so onDestroy does not report the auth request as
     * cancelled.
     */
    public boolean loggedIn;

    // 授权方应用的协议链接：标题与地址的字符串资源
    public static class LinkStrings {
        public int privacyTitle = R.string.xn_privacy_policy;
        public int privacyUrl = R.string.xn_ext_privacy_url;
        public int userAgreementTitle = R.string.xn_user_agreement;
        public int userAgreementUrl = R.string.xn_ext_user_agreement_url;
        public int developerTitle = R.string.xn_developer_policy;
        public int developerUrl = R.string.xn_ext_developer_policy_url;
    }

    // 账号输入框最近一次焦点变化的时间
    public static class Tracker {
        public long editFocusTime;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xn_activity_login);
        if (getActionBar() != null) getActionBar().hide();
        presenter = new LoginPresenter();
        // Must be attached before the captcha request and countdowns below, which report back
        // through the view.
        presenter.view = this;
        presenter.source = getStringParam("source");

        accountInput = findViewById(R.id.accountInput);
        captchaInput = findViewById(R.id.captchaCodeInput);
        codeInput = findViewById(R.id.smsCodeInput);
        passwordInput = findViewById(R.id.passwordInput);
        errorView = findViewById(R.id.errorView);
        agreementView = findViewById(R.id.agreement);
        accountInput.setCc(presenter.getCountryCodeWithPlus());
        accountInput.setInputListener(new CountryChangeListener(this));
        accountInput.setEditFocus(new AccountInputListener(this));
        captchaInput.setCaptchaListener(new CaptchaListener(this));
        codeInput.setSmsCodeListener(new SmsInputListener(this));
        codeInput.setEditFocus(new SmsCodeCallback(this));
        agreementView.setOnCheckedChangeListener(new AgreementCheckListener(this));
        findViewById(R.id.close).setOnClickListener(new FinishClickListener(this));
        findViewById(R.id.help).setOnClickListener(new HelpClickListener(this));
        // One listener serves all four buttons and branches on the clicked view's id.
        LoginClickListener click = new LoginClickListener();
        for (int id : new int[]{R.id.login, R.id.switchMode, R.id.google, R.id.facebook}) {
            findViewById(id).setOnClickListener(click);
        }
        // The same watcher on all four fields reruns updateButtons after any edit, including edits
        // in fields that are currently hidden.
        InputWatcher watcher = new InputWatcher();
        accountInput.editText.addTextChangedListener(watcher);
        captchaInput.editText.addTextChangedListener(watcher);
        codeInput.edit.addTextChangedListener(watcher);
        passwordInput.passwordView.addTextChangedListener(watcher);

        // The titles are looked up inside the formatted note, so each listener fires only if its
        // title appears word for word in the translated text.
        String privacy = getString(R.string.xn_privacy_policy), agreement = getString(R.string.xn_user_agreement);
        setLinks(findViewById(R.id.agreementText), getFormattedString(R.string.xn_agreement_note, privacy, agreement),
                new String[]{privacy, agreement},
                new PrivacyPolicyClickListener(this), new UserAgreementClickListener(this));
        String forgot = getString(R.string.xn_forget_pwd_title);
        setLinks(findViewById(R.id.forgotPassword), forgot, new String[]{forgot}, new ForgotPasswordClickListener(this));
        // The requesting app's name and the extra agreement links appear only in the auth flow.
        if (!TextUtils.isEmpty(getStringParam("auth_request"))) showAuthLinks();
        // Runs after every widget is found, because it touches the inputs and then calls
        // updateButtons.
        showMode();

        SharedPreferences prefs = getSharedPreferences("AccountPrefs", MODE_PRIVATE);
        // The captcha limit is stored as an end time in milliseconds, or 0 when absent. With an
        // end of now plus 60000, the captcha is marked missing and a countdown runs to that end
        // instead of requesting a captcha. An end already in the past requests a captcha right
        // away.
        long captchaLimit = prefs.getLong("key_captcha_limit_login", 0);
        if (captchaLimit > System.currentTimeMillis()) {
            presenter.captchaMissing = true;
            presenter.startCaptchaLimitCountdown(captchaLimit);
        } else {
            presenter.requestCaptcha(null);
        }
        // The saved password-lock end time, or 0 when none was saved, goes to the presenter
        // without a check here.
        presenter.startPasswordLockCountdown(prefs.getLong("key_login_pwd_limit", 0));
        // Cloud config is fetched only when CloudConfigRes says it needs a refresh, and
        // CloudConfigRequest receives the presenter for the result.
        if (CloudConfigRes.needRefresh(this)) {
            new NetworkRequester(this).fetch("/app/cloud/config", ConfigReq.generateReq(this),
                    new CloudConfigRequest(presenter, this, CloudConfigRes.class));
        }
        // The dialog opens over the login form as soon as the screen starts while this flag is
        // set.
        if (prefs.getBoolean("is_login_time_out", false)) showTimeoutDialog();
    }

    // 授权登录时显示请求方应用名与其协议链接
    public final void showAuthLinks() {
        TextView authNote = findViewById(R.id.authNote);
        // Starts as the caller's source string. If the package manager resolves it, the installed
        // app's label replaces it; any exception keeps the raw string.
        String label = presenter.source;
        try {
            label = getPackageManager().getApplicationLabel(getPackageManager().getApplicationInfo(label, 0)).toString();
        } catch (Exception e) {
            Log.d("com.palm.id.log", "app label: " + e);
        }
        authNote.setVisibility(View.VISIBLE);
        // The text is filled only after a layout pass. EllipsizeLayoutListener gets the template,
        // 2 and the label, and its callback formats the text it hands back into xn_login_for. A
        // missing label becomes an empty string.
        authNote.getViewTreeObserver().addOnGlobalLayoutListener(new EllipsizeLayoutListener(authNote,
                getString(R.string.xn_login_for), 2, TextUtils.isEmpty(label) ? "" : label,
                text -> authNote.setText(getFormattedString(R.string.xn_login_for, text))));
        String[] titles = {getString(linkStrings.privacyTitle), getString(linkStrings.userAgreementTitle),
                getString(linkStrings.developerTitle)};
        TextView ext = findViewById(R.id.extAgreement);
        ext.setVisibility(View.VISIBLE);
        // The three titles map by index to the three tracking listeners.
        setLinks(ext, getFormattedString(R.string.xn_ext_agreement_note, titles[0], titles[1], titles[2]), titles,
                new PrivacyPolicyTrackClickListener(this), new UserAgreementTrackClickListener(this),
                new DeveloperPolicyTrackClickListener(this));
    }

    // 把 links[i] 在 text 中的位置设为可点击，点击交给 listeners[i]
    public final void setLinks(TextView view, String text, String[] links, DebouncedClickSpan.OnSpanClickListener... listeners) {
        SpannableString span = new SpannableString(text);
        // listeners must hold at least links.length entries, since listeners[i] is read for each
        // title that is found.
        for (int i = 0; i < links.length; i++) {
            // Only the first occurrence is linked, and a title missing from text (start -1) is
            // skipped. For the text "Agree to Privacy Policy" and the link "Privacy Policy", start
            // is 9 and the span covers 9 to 23.
            int start = text.indexOf(links[i]);
            if (start >= 0) {
                span.setSpan(new DebouncedClickSpan(this, listeners[i]), start, start + links[i].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        view.setText(span);
        // Without a link movement method the spans would not receive taps.
        view.setMovementMethod(HighlightLinkMovementMethod.getSharedInstance());
    }

    // 会话过期提示：重新登录、删除账号或稍后
    public final void showTimeoutDialog() {
        // Touching outside does not dismiss the dialog, so the user must choose one of its three
        // buttons; each button's listener is handed this dialog.
        timeoutDialog = new PromptDialog.Builder(this, R.style.dialog_soft_input)
                .setTitle(getString(R.string.xn_login_timeout_title))
                .setView(R.layout.xn_dialog_login_timeout)
                .setCanceledOnTouchOutside(false)
                .show();
        timeoutDialog.findViewById(R.id.relogin).setOnClickListener(new ReloginClickListener(this, this, timeoutDialog));
        // Shared by the day and month limits; only the message differs.
        timeoutDialog.findViewById(R.id.delete).setOnClickListener(new DeleteAccountClickListener(this, this, timeoutDialog));
        timeoutDialog.findViewById(R.id.later).setOnClickListener(new LaterClickListener(this, this, timeoutDialog));
    }

    // 按登录方式切换输入框：验证码登录显示验证码框，密码登录显示密码框与忘记密码
    public final void showMode() {
        boolean byCode = presenter.useVerificationCode;
        codeInput.setVisibility(byCode ? View.VISIBLE : View.GONE);
        passwordInput.setVisibility(byCode ? View.GONE : View.VISIBLE);
        findViewById(R.id.forgotPassword).setVisibility(byCode ? View.GONE : View.VISIBLE);
        // User-name accounts are accepted only in password mode.
        accountInput.setSupportUserName(!byCode);
        // In code mode the captcha shows only while presenter.captchaMissing is set; in password
        // mode the presenter decides through isCaptchaRequired.
        boolean captcha = byCode ? presenter.captchaMissing : presenter.isCaptchaRequired();
        captchaInput.setVisibility(captcha ? View.VISIBLE : View.GONE);
        ((TextView) findViewById(R.id.switchMode)).setText(byCode ? R.string.xn_login_by_password : R.string.xn_login_by_code);
        // Called last because captcha visibility feeds the captcha check in updateButtons.
        updateButtons();
    }

    public final void updateButtons() {
        // A hidden captcha always passes. A shown one needs at least four characters after
        // trimming, so " ab3 " fails with three.
        boolean captchaOk = !isCaptchaShown() || getCaptchaCode().trim().length() >= 4;
        // Login type 3 needs a phone number that AccountUtils accepts; any other type only needs
        // non-empty text.
        boolean accountOk = getLoginType() == 3 ? AccountUtils.isValidPhoneNumber(getPhoneNumber()) : getPhoneNumber().length() > 0;
        // Left alone while the SMS countdown runs, so typing cannot re-enable get-code in the
        // middle of the countdown.
        if (!codeInput.counting) codeInput.setGetCodeEnable(accountOk && captchaOk);
        // Code mode needs four characters after trimming; password mode needs any untrimmed text
        // and no active password lock.
        boolean secretOk = presenter.useVerificationCode ? getVerifyCode().trim().length() >= 4
                : getPassword().length() > 0 && !presenter.isPasswordLocked();
        findViewById(R.id.login).setEnabled(accountOk && captchaOk && secretOk);
    }

    public final void showError(String text) {
        errorView.setErrorText(text);
        errorView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Facebook results are forwarded only while a Facebook login is in progress and its
        // callback manager exists.
        if (facebookLoginHelper.loggingIn && facebookLoginHelper.callbackManager != null) {
            facebookLoginHelper.callbackManager.onActivityResult(requestCode, resultCode, data);
        }
        // 9001 is handled as the Google sign-in result. getResult throws ApiException on failure,
        // which is only logged; on success the ID token goes to presenter.loginThird with type 2.
        if (requestCode == 9001) {
            try {
                GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
                presenter.loginThird(2, account.getIdToken());
            } catch (ApiException e) {
                Log.d("com.palm.id.log", "google sign in failed: " + e.getStatusCode());
            }
        } else if (requestCode == countryRequestCode && resultCode == RESULT_OK && data != null) {
            // key_name 是本地化名称，国家列表按英文名匹配，所以之后只按区号选中
            presenter.countryCode = data.getStringExtra("key_cc");
            presenter.countryName = null;
            // Refreshes the shown code from the new country code.
            accountInput.setCc(presenter.getCountryCodeWithPlus());
        } else if (requestCode == resetRequestCode && resultCode == RESULT_OK && data != null) {
            String phone = data.getStringExtra("phone");
            // A non-empty phone is preferred over the email.
            accountInput.setText(TextUtils.isEmpty(phone) ? data.getStringExtra("email") : phone);
            // Switches to password mode so the user can log in with the new password.
            presenter.useVerificationCode = false;
            showMode();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 授权流程中未登录就离开：告知调用方已取消
        PalmAuthRequest request = PalmAuthManager.getInstance(this).getAuthRequest(getStringParam("auth_request"));
        // isFinishing separates a real exit from a recreation such as rotation. Only a real exit
        // without a login cancels an auth request that was found.
        if (isFinishing() && !loggedIn && request != null) request.onCancel();
        if (presenter != null) {
            // With countdowns stopped and view cleared, results arriving later fail isViewAttached
            // instead of touching this destroyed screen.
            presenter.cancelCountdowns();
            presenter.view = null;
        }
        if (codeInput != null) codeInput.resetCountDown();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public String getPhoneNumber() {
        // Trimmed, so spaces alone leave the account empty for updateButtons.
        return accountInput.getText().trim();
    }

    @Override
    public int getLoginType() {
        return accountInput.getType();
    }

    @Override
    public void showDayLimitDialog() {
        showLimitDialog(R.string.xn_limit_day);
    }

    @Override
    public void showMonthLimitDialog() {
        showLimitDialog(R.string.xn_limit_month);
    }

    public final void showLimitDialog(int message) {
        new PromptDialog.Builder(this, R.style.dialog_soft_input)
                .setTitle(getString(R.string.xn_frequent_operation))
                .setMessage(getString(message))
                .setPositiveButton(getString(R.string.xn_confirm), new LoginNoopClickListener(this))
                .show();
    }

    @Override
    public void onLoginSuccess(String eventType, LoginRes loginRes) {
        loggedIn = true;
        AccountPrefs prefs = AccountPrefs.getInstance(this);
        // Clears the timeout flag that onCreate checks, so the timeout dialog does not come back
        // on the next login screen.
        prefs.setLoginTimedOut(false);
        prefs.flush();
        String authRequest = getStringParam("auth_request");
        // The auth flow takes priority: login hands back to PalmAuthActivity with the same
        // request. Otherwise the user center opens unless isFinish is true, in which case nothing
        // opens.
        if (!TextUtils.isEmpty(authRequest)) {
            // 授权流程：登录后回到授权页继续
            Intent intent = new Intent(this, PalmAuthActivity.class);
            intent.putExtra("auth_request", authRequest);
            startActivity(intent);
        } else if (!getBooleanParam("isFinish")) {
            startActivity(new Intent(this, UserCenterActivity.class));
        }
        // Started after the screen above, so it lands on top whenever loginedThird lists any
        // entries.
        if (loginRes.loginedThird != null && !loginRes.loginedThird.isEmpty()) {
            // 已合并的旧账号
            Intent intent = new Intent(this, LoginSuccessfullyActivity.class);
            intent.putExtra("loginRes", loginRes);
            startActivity(intent);
        }
        // The result is set before finish so the caller receives it.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onAccountLoaded(AccountRes accountRes) {
        AccountStore.Holder.INSTANCE.saveAccount(accountRes);
    }

    @Override
    public void showRegister() {
        showError(getString(R.string.xn_not_exist));
    }

    @Override
    public void onLoginFailed() {
        showError(getString(R.string.xn_code_error));
    }

    @Override
    public void setCountdown(boolean running, long millisUntilFinished) {
        if (running) {
            // While running, each update shows the remaining time through
            // AccountUtils.formatDuration. When stopped, the whole error view hides, including any
            // other error text it held.
            showError(getFormattedString(R.string.xn_frequent_count, AccountUtils.formatDuration(millisUntilFinished)));
        } else {
            errorView.setVisibility(View.GONE);
        }
    }

    @Override
    public void updatePasswordLock(boolean locked, long millisUntilFinished) {
        if (locked) {
            // Same pattern for the password lock, then updateButtons re-enables login once the
            // lock has ended.
            showError(getFormattedString(R.string.xn_pwd_limit, AccountUtils.formatDuration(millisUntilFinished)));
        } else {
            errorView.setVisibility(View.GONE);
        }
        updateButtons();
    }

    @Override
    public void showAttemptLimit(long endTime) {
        // Remaining time is endTime minus now, so an endTime 90000 ms ahead shows 90000 ms
        // formatted by AccountUtils.formatDuration.
        showError(getFormattedString(R.string.xn_frequent_count,
                AccountUtils.formatDuration(endTime - System.currentTimeMillis())));
    }

    @Override
    public void hideCaptcha() {
        // Shows the placeholder image and lets showMode recompute captcha visibility.
        captchaInput.setImageResource(R.drawable.xn_reduction);
        showMode();
    }

    @Override
    public void showCaptcha(String captchaCode, Bitmap bitmap) {
        // Only swaps the image; showMode decides whether the captcha is visible.
        captchaInput.setImageBitmap(bitmap);
        showMode();
    }

    @Override
    public boolean isCaptchaShown() {
        return captchaInput.getVisibility() == View.VISIBLE;
    }

    @Override
    public void showPolicy(PolicyRes policyRes, String infoCode) {
        // Only the exact value usage selects the user agreement; any other code, null included,
        // opens the privacy policy.
        boolean usage = "usage".equals(infoCode);
        Intent intent = new Intent(this, WebViewActivity.class);
        // The title travels as a resource id int, not as text.
        intent.putExtra("title", usage ? R.string.xn_user_agreement : R.string.xn_privacy_policy);
        intent.putExtra("url", usage ? policyRes.usageUrl : policyRes.privacyUrl);
        startActivity(intent);
    }

    @Override
    public String getPassword() {
        return passwordInput.getText();
    }

    @Override
    public String getCaptchaCode() {
        return captchaInput.getText();
    }

    @Override
    public String getVerifyCode() {
        return codeInput.getText();
    }

    @Override
    public void showCodeSent() {
        showToast(getString(R.string.xn_sent));
        // Reset comes before start so a resend restarts the countdown from the beginning. Get-code
        // stays disabled because updateButtons skips it while counting.
        codeInput.resetCountDown();
        codeInput.startCountDown();
        codeInput.setGetCodeEnable(false);
    }

    @Override
    public void showCaptchaError() {
        showError(getString(R.string.xn_captcha_error));
    }

    @Override
    public void clearInputs() {
        // Account and SMS code are kept; only the captcha and password are wiped.
        captchaInput.setText("");
        passwordInput.setText("");
        showMode();
    }

    @Override
    public void showPasswordError() {
        showError(getString(R.string.xn_pwd_error));
    }

    public class InputWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}
        @Override
        public void afterTextChanged(Editable s) {
            // Runs after every edit in any watched field.
            updateButtons();
        }
    }

    public class LoginClickListener extends DebouncedClickListener {
        /**
         * The outer activity, passed to the per-brand dialog listeners.
         */
        public final LoginActivity activity = LoginActivity.this;

        @Override
        public void onDebouncedClick(View v) {
            int id = v.getId();
            // Switching mode works without agreement; every other button is blocked until the
            // agreement box is checked.
            if (id == R.id.switchMode) {
                presenter.useVerificationCode = !presenter.useVerificationCode;
                // Clears any previous error, since it belonged to the other mode.
                errorView.setVisibility(View.GONE);
                showMode();
            } else if (!agreementView.isChecked()) {
                // 登录前须同意隐私政策与用户协议
                showToast(getString(R.string.xn_agree_first));
            } else if (id == R.id.login) {
                errorView.setVisibility(View.GONE);
                presenter.login();
            } else if (id == R.id.google) {
                showThirdDialog(getString(R.string.xn_google_title), new GoogleLoginClickListener(activity),
                        new GoogleCancelClickListener(activity));
            } else if (id == R.id.facebook) {
                showThirdDialog(getString(R.string.xn_facebook_title), new FacebookLoginClickListener(activity),
                        new FacebookCancelClickListener(activity));
            }
        }
    }

    /**
     * brand is formatted into both the title and the message; ok and cancel become the dialog's
     * button listeners.
     */
    public final void showThirdDialog(String brand, DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel) {
        new PromptDialog.Builder(this, R.style.dialog_soft_input)
                .setTitle(getFormattedString(R.string.xn_login_third_title, brand))
                .setMessage(getFormattedString(R.string.xn_login_third_tips, brand))
                .setPositiveButton(getString(R.string.xn_open), ok)
                .setNegativeButton(getString(R.string.xn_cancel), cancel)
                .show();
    }
}
