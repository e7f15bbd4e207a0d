/*
 * Robolectric tests that drive LoginActivity through its widgets and presenter against TestHost's
 * AccountServer, then check the requests that server received, the result and next activity the
 * screen produced, and what it wrote to AccountPrefs. Every test resets TestHost and stores
 * country code 1, so a plain phone number reaches the server as "1-" plus the number. The open,
 * tap, click and clickLink helpers each end in settle, so OkHttp calls and main-looper work have
 * finished before any assertion. sendCode, codeLogin and passwordLogin build on them to fill the
 * screen as a user would, reading codes and captchas back from the server.
 */
package com.transsion.xuanniao.account.login.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.transsion.palmsdk.auth.PalmAuthManager;
import com.transsion.palmsdk.data.PalmAuthRequest;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.TestHost;
import com.transsion.xuanniao.account.center.view.UserCenterActivity;
import com.transsion.xuanniao.account.model.data.Config;
import com.transsion.xuanniao.account.server.AccountServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;


import app.account.network.HttpClientHolder;
import app.account.storage.AccountStore;
import okhttp3.Dispatcher;

// The login screen against the server stand-in, driven as a user does
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * The same object TestHost holds; tests set its limits and accounts directly and read back the
     * requests it received.
     */
    static final AccountServer server = TestHost.server;
    /**
     * PHONE is what the user types; CC_PHONE is how the server records it once country code 1 is
     * prefixed with a dash.
     */
    static final String PHONE = "2025550123", CC_PHONE = "1-" + PHONE;
    Application app;
    /**
     * Set by open(); tests reach into its fields, presenter and views directly.
     */
    LoginActivity login;
    ActivityController<LoginActivity> screen;

    @Before
    public void setUp() {
        TestHost.reset();
        app = RuntimeEnvironment.getApplication();
        // Country code 1 turns PHONE into CC_PHONE; the SIM test removes this key so the SIM can
        // choose instead.
        prefs().edit().putString("country_code", "1").commit();
    }

    SharedPreferences prefs() {
        return app.getSharedPreferences("AccountPrefs", 0);
    }

    // Runs until no request is in flight and the main looper is idle
    static void settle() {
        // The app's shared OkHttp client, so its dispatcher counts the calls the screen made
        // through it.
        Dispatcher d = HttpClientHolder.getClient(RuntimeEnvironment.getApplication()).dispatcher();
        // Stops after three passes in a row with nothing running or queued, or after 2000 passes;
        // one busy pass resets quiet to 0, so calls that never finish cost about 20 s of sleeping.
        for (int quiet = 0, i = 0; quiet < 3 && i < 2000; i++) {
            // Idling first runs posted callbacks, which may enqueue new calls that the busy check
            // below then sees.
            shadowOf(Looper.getMainLooper()).idle();
            boolean busy = d.runningCallsCount() + d.queuedCallsCount() > 0;
            quiet = busy ? 0 : quiet + 1;
            try {
                // Sleeping gives OkHttp's threads time to work: 10 ms while calls are pending, 1
                // ms while confirming quiet.
                Thread.sleep(busy ? 10 : 1);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    LoginActivity open(Intent intent) {
        // setup() runs the lifecycle up to resume; the controller is kept so a test can destroy
        // the screen later.
        screen = Robolectric.buildActivity(LoginActivity.class, intent).setup();
        login = screen.get();
        // Lets start-up requests such as the cloud config fetch finish before the test acts.
        settle();
        return login;
    }

    LoginActivity open() {
        return open(new Intent(app, LoginActivity.class).putExtra("isFinish", true));
    }

    // Clicks past the 1 s debounce of the screen's buttons
    static void tap(View view) {
        TestHost.click(view);
        // Settling after the click means any request it started has answered before the caller
        // asserts.
        settle();
    }

    void click(int id) {
        tap(login.findViewById(id));
    }

    static void clickLink(TextView view, String text) {
        Spanned spanned = (Spanned) view.getText();
        // Takes the ClickableSpan over the first character of the first match; if no span covers
        // it, getSpans returns an empty array and [0] throws.
        int at = spanned.toString().indexOf(text);
        spanned.getSpans(at, at + 1, ClickableSpan.class)[0].onClick(view);
        settle();
    }

    void sendCode(String account) {
        // The agreement is ticked first; agreementMustBeCheckedToLogIn shows that login is refused
        // without it.
        login.agreementView.setChecked(true);
        login.accountInput.setText(account);
        click(R.id.getCode);
    }

    void codeLogin(String account, String target) {
        sendCode(account);
        // target is the key under which the server stores the code: the phone with its country
        // prefix, or an email unchanged.
        login.codeInput.setText(server.lastCode(target));
        click(R.id.login);
    }

    void passwordLogin(String account, String password) {
        // Clearing useVerificationCode and calling showMode switch the screen to password mode.
        login.presenter.useVerificationCode = false;
        login.showMode();
        login.agreementView.setChecked(true);
        login.accountInput.setText(account);
        login.passwordInput.setText(password);
        // The captcha is filled from the server only when the screen shows one, as after repeated
        // wrong passwords.
        if (login.isCaptchaShown()) login.captchaInput.setText(server.lastCaptcha());
        click(R.id.login);
    }

    Intent started() {
        // Takes the next started activity off the shadow's queue; null if nothing was started
        // since the last call.
        return shadowOf(login).getNextStartedActivity();
    }

    String error() {
        // Text is read only while the error view is visible, so stale text in a hidden view does
        // not count as an error.
        return login.errorView.getVisibility() == View.VISIBLE ? login.errorView.errorText.getText().toString() : "";
    }

    @Test
    public void userCenterOpensLoginAndGetsOkAfterCodeLogin() {
        UserCenterActivity center = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        // Without a login the user center starts LoginActivity for a result; this intent both
        // opens the screen and carries the result back.
        Intent toLogin = shadowOf(center).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        open(toLogin);
        codeLogin(PHONE, CC_PHONE);
        assertEquals(CC_PHONE, server.received("/sdk/login/login-by-verificationcode").get("phone").getAsString());
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(prefs().getBoolean("is_logged_in", false));
        shadowOf(center).receiveResult(toLogin, Activity.RESULT_OK, null);
        // The user center stays open after receiving RESULT_OK.
        assertFalse(center.isFinishing());
    }

    @Test
    public void emailCodeLoginContinuesTheAuthorization() {
        // source and auth_request mark a login made for another app's authorization, which must be
        // handed on to PalmAuthActivity afterwards.
        open(new Intent(app, LoginActivity.class).putExtra("isFinish", true)
                .putExtra("source", "com.example.reader").putExtra("auth_request", "req-7"));
        codeLogin("ada@example.com", "ada@example.com");
        Intent next = started();
        assertEquals("com.transsion.xuanniao.account.auth.view.PalmAuthActivity", next.getComponent().getClassName());
        assertEquals("req-7", next.getStringExtra("auth_request"));
    }

    @Test
    public void wrongCodeIsShownAndKeepsTheScreen() {
        open();
        sendCode(PHONE);
        assertTrue(login.codeInput.counting);
        // Picks whichever of two codes differs from the one the server sent, so the entry is
        // surely wrong.
        login.codeInput.setText("000000".equals(server.lastCode(CC_PHONE)) ? "111111" : "000000");
        click(R.id.login);
        assertEquals(app.getString(R.string.xn_code_error), error());
        assertFalse(login.isFinishing());
    }

    @Test
    public void pickedCountryCodeComesBackIntoTheAccountInput() {
        open();
        // The country-code view opens the picker for a result and passes it the current code, 1.
        tap(login.accountInput.ccView);
        Intent pick = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals("1", pick.getStringExtra("countryCode"));
        CountrySelectActivity select = Robolectric.buildActivity(CountrySelectActivity.class, pick).setup().get();
        ((TextView) select.getActionBar().getCustomView().findViewById(R.id.text_search)).setText("Chin");
        ((android.widget.ListView) select.findViewById(R.id.listView)).performItemClick(null, 0, 0);
        // Searching "Chin" and clicking row 0 must return 86 as key_cc, and the next code request
        // must carry the "86-" prefix.
        Intent result = shadowOf(select).getResultIntent();
        assertEquals("86", result.getStringExtra("key_cc"));
        shadowOf(login).receiveResult(pick, Activity.RESULT_OK, result);
        assertTrue(login.accountInput.getCc().contains("+86"));
        sendCode(PHONE);
        assertEquals("86-" + PHONE, server.received("/sdk/verification/acquire-code").get("phone").getAsString());
    }

    // The SIM's country gives the login its code and saved name; a picked country gives its code
    @Test
    public void countriesKeepTheirOwnCodesAndNames() {
        // Each row gives a SIM MCC, the dial code the account input must show and the country name
        // saved to prefs; "01" is appended as the network code to form the operator string.
        for (String[] sim : new String[][]{{"629", "+242", "Congo (Brazzaville)"}, {"293", "+386", "Slovenia"},
                {"352", "+1473", "Grenada"}, {"374", "+1868", "Trinidad and Tobago"}}) {
            // Removing the saved code lets the SIM decide the country on this pass.
            prefs().edit().remove("country_code").commit();
            shadowOf(app.getSystemService(TelephonyManager.class)).setSimOperator(sim[0] + "01");
            open();
            assertTrue(login.accountInput.getCc(), login.accountInput.getCc().contains(sim[1]));
            assertEquals(sim[2], prefs().getString("country_name", ""));
        }
        // Picker rows are checked alone: a name search and a click on row 0 must give the bare
        // dial code.
        for (String[] picked : new String[][]{{"Dominica", "1767"}, {"Slovakia", "421"}}) {
            CountrySelectActivity select = Robolectric.buildActivity(CountrySelectActivity.class).setup().get();
            ((TextView) select.getActionBar().getCustomView().findViewById(R.id.text_search)).setText(picked[0]);
            ((android.widget.ListView) select.findViewById(R.id.listView)).performItemClick(null, 0, 0);
            assertEquals(picked[1], shadowOf(select).getResultIntent().getStringExtra("key_cc"));
        }
    }

    @Test
    public void captchaIsAskedAfterWrongPasswordsAndRefreshedOnClick() {
        server.addAccount(CC_PHONE, null, "secret1");
        open();
        // After three wrong passwords the screen must show the password error and ask for a
        // captcha.
        for (int i = 0; i < 3; i++) passwordLogin(PHONE, "wrong");
        assertEquals(app.getString(R.string.xn_pwd_error), error());
        assertTrue(login.isCaptchaShown());
        // The ticket is kept so the tap can be shown to fetch a new one.
        String ticket = login.presenter.captchaTicket;
        tap(login.captchaInput.captchaImage);
        assertFalse(ticket.equals(login.presenter.captchaTicket));
        // passwordLogin types the server's current captcha, so the right password now logs in.
        passwordLogin(PHONE, "secret1");
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    @Test
    public void keyIsAppliedBeforeTheFirstEncryptedLoginWhichThenGoesOn() {
        server.addAccount(CC_PHONE, null, "secret1");
        open();
        // A fresh Config is saved after opening; the login below must still call apply-key, set
        // isKeyUploaded and end with RESULT_OK.
        AccountStore.Holder.INSTANCE.saveConfig(new Config());
        passwordLogin(PHONE, "secret1");
        assertNotNull(server.received("/sdk/config/apply-key"));
        assertTrue(AccountStore.Holder.INSTANCE.isKeyUploaded());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    @Test
    public void lockedPasswordStartsTheCountdown() {
        server.addAccount(CC_PHONE, null, "secret1");
        // lockAfter 1 locks the account on the first wrong password.
        server.lockAfter = 1;
        open();
        passwordLogin(PHONE, "wrong");
        assertTrue(error(), error().startsWith("Too many wrong passwords"));
        // The lock's end time is stored in key_login_pwd_limit and must lie in the future.
        assertTrue(prefs().getLong("key_login_pwd_limit", 0) > System.currentTimeMillis());
        login.passwordInput.setText("secret1");
        // While locked, the login button stays disabled even with the right password typed.
        assertFalse(login.findViewById(R.id.login).isEnabled());
    }

    @Test
    public void codeLimitsShowTheirDialogsAndCaptchaLimitItsCountdown() {
        // A day limit of 0 refuses the first code request with the day dialog; the month case then
        // raises the day limit so only the month limit trips.
        server.dayLimit = 0;
        open();
        sendCode(PHONE);
        assertEquals(app.getString(R.string.xn_limit_day), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        server.dayLimit = 10;
        server.monthLimit = 0;
        sendCode(PHONE);
        assertEquals(app.getString(R.string.xn_limit_month), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // With captchaLimit 0, refreshing the image stores its own countdown in
        // key_captcha_limit_login and shows an error while the captcha stays visible.
        server.captchaLimit = 0;
        tap(login.captchaInput.captchaImage);
        assertTrue(prefs().getLong("key_captcha_limit_login", 0) > System.currentTimeMillis());
        assertTrue(error(), error().startsWith("Too many attempts"));
        assertTrue(login.isCaptchaShown());
    }

    // Google's consent, its sign-in screen answering with idToken, and the login that follows; the sign-in intent
    Intent googleLogin(String idToken) {
        // Opens a fresh screen, replacing any screen the test built earlier.
        open();
        login.agreementView.setChecked(true);
        click(R.id.google);
        // The consent dialog must be accepted before the sign-in activity is started for a result.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        Intent signIn = shadowOf(login).getNextStartedActivityForResult().intent;
        // Returning id_token as the sign-in result is what triggers login-by-third.
        shadowOf(login).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("id_token", idToken));
        settle();
        return signIn;
    }

    @Test
    public void googleSignInEndsInThirdLogin() {
        Intent signIn = googleLogin("g-token");
        assertEquals("account-stand-in.apps.googleusercontent.com", signIn.getStringExtra("server_client_id"));
        assertEquals("g-token", server.received("/sdk/login/login-by-third").get("thirdToken").getAsString());
        // Google logins go out as thirdType 2; the merge test reads the token under the same key.
        assertEquals(2, server.received("/sdk/login/login-by-third").get("thirdType").getAsInt());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    @Test
    public void facebookLoginEndsInThirdLogin() {
        // The field is static, so a token left by an earlier test is cleared.
        com.facebook.AccessToken.current = null;
        open();
        login.agreementView.setChecked(true);
        click(R.id.facebook);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        Intent fb = shadowOf(login).getNextStartedActivityForResult().intent;
        // The token extra returned from the Facebook activity must arrive as thirdToken.
        shadowOf(login).receiveResult(fb, Activity.RESULT_OK, new Intent().putExtra("token", "fb-token"));
        settle();
        assertEquals("fb-token", server.received("/sdk/login/login-by-third").get("thirdToken").getAsString());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    @Test
    public void agreementMustBeCheckedToLogIn() {
        open();
        sendCode(PHONE);
        login.agreementView.setChecked(false);
        login.codeInput.setText(server.lastCode(CC_PHONE));
        click(R.id.login);
        // An unticked agreement refuses the login with a toast and keeps the screen open.
        assertEquals(app.getString(R.string.xn_agree_first), ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        login.agreementView.setChecked(true);
        // Ticking the box sets its first, left, compound drawable.
        assertNotNull(login.agreementView.getCompoundDrawables()[0]);
        click(R.id.login);
        assertTrue(login.isFinishing());
    }

    @Test
    public void policyLinksOpenTheWebView() {
        open();
        clickLink(login.findViewById(R.id.agreementText), app.getString(R.string.xn_privacy_policy));
        Intent web = started();
        // title carries the string resource id, not its text; -1 means the extra is missing.
        assertEquals(R.string.xn_privacy_policy, web.getIntExtra("title", -1));
        assertTrue(web.getStringExtra("url").endsWith("/en/policy.html"));
        // The presenter is called directly; "usage" opens the user agreement page on the server
        // with type=sdk.
        login.presenter.loadPolicy("usage");
        settle();
        web = started();
        assertEquals(R.string.xn_user_agreement, web.getIntExtra("title", -1));
        assertTrue(web.getStringExtra("url").startsWith(server.host() + "/page/usage?type=sdk"));
    }

    @Test
    public void authorizingAppLinksAreTracked() {
        // An authorizing app's source and request add the extAgreement text with the developer
        // policy link.
        open(new Intent(app, LoginActivity.class).putExtra("source", "com.example.reader").putExtra("auth_request", "r"));
        clickLink(login.findViewById(R.id.extAgreement), app.getString(R.string.xn_developer_policy));
        Intent web = started();
        assertEquals(app.getString(R.string.xn_ext_developer_policy_url), web.getStringExtra("url"));
        assertEquals(R.string.xn_developer_policy, web.getIntExtra("title", -1));
    }

    @Test
    public void forgotPasswordResultFillsTheAccount() {
        open();
        login.presenter.useVerificationCode = false;
        login.showMode();
        // The link is clicked in password mode, switched on just above.
        clickLink(login.findViewById(R.id.forgotPassword), app.getString(R.string.xn_forget_pwd_title));
        Intent reset = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals("com.transsion.xuanniao.account.pwd.view.SelectResetMethodActivity", reset.getComponent().getClassName());
        // The phone returned by the reset flow is written into the account input, and password
        // mode stays.
        shadowOf(login).receiveResult(reset, Activity.RESULT_OK, new Intent().putExtra("phone", PHONE));
        assertEquals(PHONE, login.accountInput.getText());
        assertEquals(View.VISIBLE, login.passwordInput.getVisibility());
    }

    @Test
    public void helpOpensTheHelpCenterAndCloseCancels() {
        // The request is registered first so that closing the screen can be shown to cancel it.
        PalmAuthManager.getInstance(app).addAuthRequest(new PalmAuthRequest("req-9", null));
        open(new Intent(app, LoginActivity.class).putExtra("auth_request", "req-9"));
        click(R.id.help);
        Intent help = started();
        assertEquals("com.transsion.xuanniao.account.help.view.HelpCenterActivity", help.getComponent().getClassName());
        // With a default of true, the check also fails if is_oobe is missing.
        assertFalse(help.getBooleanExtra("is_oobe", true));
        click(R.id.close);
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(login).getResultCode());
        // The request is checked only after destroy, so the test does not depend on whether close
        // or destroy cancels it.
        screen.destroy();
        assertTrue(PalmAuthManager.getInstance(app).getAuthRequest("req-9").isCancelled());
    }

    @Test
    public void sessionExpiredPromptDeletesTheAccount() {
        // A timed-out, logged-in session makes the screen show timeoutDialog on open.
        prefs().edit().putBoolean("is_login_time_out", true).putBoolean("is_logged_in", true).commit();
        open();
        // delete clears both flags and finishes the screen.
        login.timeoutDialog.findViewById(R.id.delete).performClick();
        assertFalse(login.timeoutDialog.isShowing());
        assertFalse(prefs().getBoolean("is_login_time_out", true));
        assertFalse(prefs().getBoolean("is_logged_in", true));
        assertTrue(login.isFinishing());
    }

    @Test
    public void sessionExpiredPromptLogsOutToLogInAgain() {
        prefs().edit().putBoolean("is_login_time_out", true).putBoolean("is_logged_in", true).commit();
        open();
        // relogin signs out but keeps the screen; the time-out flag is checked only after the new
        // code login, which must clear it.
        login.timeoutDialog.findViewById(R.id.relogin).performClick();
        assertFalse(login.timeoutDialog.isShowing());
        assertFalse(prefs().getBoolean("is_logged_in", true));
        assertFalse(login.isFinishing());
        codeLogin(PHONE, CC_PHONE);
        assertFalse(prefs().getBoolean("is_login_time_out", true));
    }

    @Test
    public void sessionExpiredPromptLaterKeepsTheAccount() {
        prefs().edit().putBoolean("is_login_time_out", true).putBoolean("is_logged_in", true).commit();
        open();
        // later closes the dialog and the screen and leaves both flags set.
        login.timeoutDialog.findViewById(R.id.later).performClick();
        assertFalse(login.timeoutDialog.isShowing());
        assertTrue(login.isFinishing());
        assertTrue(prefs().getBoolean("is_logged_in", false));
        assertTrue(prefs().getBoolean("is_login_time_out", false));
    }

    // A Google-only account made on this device is merged into the account a code login opens, which lists it
    @Test
    public void codeLoginMergesTheGoogleAccountOfThisDevice() {
        // The Google login leaves a Google-only account on the server; a fresh screen then logs in
        // by code with the phone.
        googleLogin("g-token");
        open();
        codeLogin(PHONE, CC_PHONE);
        Intent merged = started();
        assertEquals(LoginSuccessfullyActivity.class.getName(), merged.getComponent().getClassName());
        LoginSuccessfullyActivity shown = Robolectric.buildActivity(LoginSuccessfullyActivity.class, merged).setup().get();
        assertTrue(((TextView) shown.findViewById(R.id.oldAccounts)).getText().toString().contains("g-token"));
        // The phone account now holds the Google token under third type 2, and it is the only
        // account left.
        assertEquals("g-token", server.account(CC_PHONE).thirds.get(2));
        assertEquals(1, server.accounts.size());
    }

    @Test
    public void cloudConfigIsFetchedAndTurnsOnThePasswordCaptcha() {
        // The server serves capture-open true; open() fetches it and caches it in
        // key_cloud_config.
        server.config(7, "capture-open", "true");
        open();
        assertTrue(prefs().getString("key_cloud_config", "").contains("capture-open"));
        login.presenter.useVerificationCode = false;
        login.showMode();
        // In password mode the captcha now shows without any wrong password.
        assertTrue(login.isCaptchaShown());
    }
}
