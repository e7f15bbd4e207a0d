/*
 * Tests UserCenterActivity through the CenterHost helpers. Each test logs an account in, with or
 * without a password. openLoaded opens the page, waits until the presenter holds the server's
 * nickname, and keeps the "AccountPrefs" preferences in prefs. Tests then click rows, the option
 * menu or dialog buttons and check the activity started next, how its result is handled, which
 * preference keys are written and, for logout, the request the fake server received.
 */
package com.transsion.xuanniao.account.center.view;

import static com.transsion.xuanniao.account.center.view.CenterHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.ListView;
import android.widget.TextView;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.help.view.HelpCenterActivity;
import com.transsion.xuanniao.account.help.view.PrivacyCenterActivity;
import com.transsion.xuanniao.account.help.view.QuickUnderstandActivity;
import com.transsion.xuanniao.account.help.view.WebViewActivity;
import com.transsion.xuanniao.account.login.view.LoginActivity;
import com.transsion.xuanniao.account.pwd.view.SetPwdActivity;
import com.transsion.xuanniao.account.server.AccountServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class UserCenterActivityTest {
    /**
     * Set by openLoaded; goesToLoginAndBack does not call it and reads the preferences directly.
     */
    SharedPreferences prefs;

    UserCenterActivity openLoaded() {
        prefs = app().getSharedPreferences("AccountPrefs", 0);
        UserCenterActivity uc = open(UserCenterActivity.class, null);
        // Waiting for "Ada" rather than the stored "cached" ensures the profile has come from the
        // server.
        await(() -> "Ada".equals(uc.presenter.accountInfo.nickname));
        return uc;
    }

    // Logged in: get-profile fills the page and its hints
    @Test
    public void showsTheAccount() {
        // An account without a password, which brings the set-password hint and the info red point
        // checked below.
        login(null);
        UserCenterActivity uc = openLoaded();
        assertEquals("Ada", ((TextView) uc.findViewById(R.id.nickName)).getText().toString());
        assertEquals(uc.presenter.accountInfo.username, ((TextView) uc.findViewById(R.id.accountId)).getText().toString());
        assertTrue(shown(uc, R.id.infoRedPoint));
        assertEquals(uc.getString(R.string.xn_set_pwd), ((TextView) uc.findViewById(R.id.perfectSafe)).getText().toString());
    }

    // Not logged in: login first, the page is built when it comes back OK
    @Test
    public void goesToLoginAndBack() {
        login("secret1");
        // Clearing the flag after logging in makes the page treat the user as logged out and start
        // LoginActivity.
        app().getSharedPreferences("AccountPrefs", 0).edit().putBoolean("is_logged_in", false).commit();
        UserCenterActivity uc = open(UserCenterActivity.class, null);
        ShadowActivity.IntentForResult login = started(uc);
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        // The flag is set again before the OK result arrives, as a real login would leave it.
        app().getSharedPreferences("AccountPrefs", 0).edit().putBoolean("is_logged_in", true).commit();
        shadowOf(uc).receiveResult(login.intent, Activity.RESULT_OK, null);
        await(() -> "Ada".equals(uc.presenter.accountInfo.nickname));
        assertEquals("Ada", ((TextView) uc.findViewById(R.id.nickName)).getText().toString());
    }

    // A raised policy version brings the prompt after the silent cloud-config refresh; its link and accept
    @Test
    public void privacyUpdateAccepted() {
        login("secret1");
        // The server reports privacy version "2" and agreement version "3", which the accept path
        // must store.
        server.config(15, "privacyVersion", "2", "userAgreementVersion", "3");
        UserCenterActivity uc = openLoaded();
        await(() -> uc.privacyPresenter != null);
        TextView detail = uc.privacyPresenter.dialog.findViewById(R.id.updateDetail);
        ((Spanned) detail.getText()).getSpans(0, detail.length(), ClickableSpan.class)[0].onClick(detail);
        // The link starts WebViewActivity from the application's context, so it is read from the
        // application's shadow.
        await(() -> shadowOf(app()).peekNextStartedActivity() != null);
        assertEquals(WebViewActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        click(uc.privacyPresenter.dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("2", prefs.getString("privacy_version", ""));
        assertEquals("3", prefs.getString("user_agreement_version", ""));
    }

    // Refusing the update logs out
    @Test
    public void privacyUpdateRefused() {
        login("secret1");
        // Only the privacy version is raised here.
        server.config(15, "privacyVersion", "2", "userAgreementVersion", "1");
        UserCenterActivity uc = openLoaded();
        await(() -> uc.privacyPresenter != null);
        click(uc.privacyPresenter.dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
        await(uc::isFinishing);
        // Defaulting to true makes a missing key fail the check.
        assertFalse(prefs.getBoolean("is_logged_in", true));
        assertNotNull(server.received("/sdk/login/logout"));
        // A refused version is not stored.
        assertNotEquals("2", prefs.getString("privacy_version", ""));
    }

    // Option menu: log out goes through the clear-data page, whose OK result logs out here
    @Test
    public void logsOutFromTheMenu() {
        login("secret1");
        UserCenterActivity uc = openLoaded();
        // The menu button sits in the action bar's custom view.
        click(uc.getActionBar().getCustomView().findViewById(R.id.menu_action));
        ListView options = uc.optionPopup.getContentView().findViewById(R.id.optionListView);
        // Row 0 of the option list leads to ClearDataActivity.
        options.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult next = started(uc);
        assertEquals(ClearDataActivity.class.getName(), next.intent.getComponent().getClassName());
        shadowOf(uc).receiveResult(next.intent, Activity.RESULT_OK, null);
        // Checked without waiting, so the OK result finishes the page and clears the login flag at
        // once.
        assertTrue(uc.isFinishing());
        assertFalse(prefs.getBoolean("is_logged_in", true));
    }

    // Personal info for an account with a password; otherwise set one first, then personal info
    @Test
    public void opensPersonalInfo() {
        login(null);
        UserCenterActivity uc = openLoaded();
        click(uc.findViewById(R.id.infoL));
        // Without a password, personal info first asks to set one; confirming starts
        // SetPwdActivity.
        click(dialog().getButton(DialogInterface.BUTTON_POSITIVE));
        ShadowActivity.IntentForResult setPwd = started(uc);
        assertEquals(SetPwdActivity.class.getName(), setPwd.intent.getComponent().getClassName());
        shadowOf(uc).receiveResult(setPwd.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult info = started(uc);
        assertEquals(PersonInfoActivity.class.getName(), info.intent.getComponent().getClassName());
        // Personal info is started with the page's requestPersonInfo code, so its result returns
        // to the page's handler for it.
        assertEquals(uc.requestPersonInfo, info.requestCode);
    }

    // The security, privacy and help rows, the quick-understand card and its close button
    @Test
    public void opensTheOtherRows() {
        login("secret1");
        UserCenterActivity uc = openLoaded();
        int[] rows = {R.id.safeCenterL, R.id.privacyCenterL, R.id.helpCenterL, R.id.quickUnderstandL};
        // Parallel to rows: clicking rows[i] must start screens[i].
        Class<?>[] screens = {SafeCenterActivity.class, PrivacyCenterActivity.class, HelpCenterActivity.class, QuickUnderstandActivity.class};
        for (int i = 0; i < rows.length; i++) {
            click(uc.findViewById(rows[i]));
            // getNextStartedActivity removes the start it returns, so each pass sees only its own
            // row's start.
            Intent next = shadowOf(app()).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
        }
        // After these clicks the quick-understand card is hidden and key_close_quick is saved as
        // true.
        assertFalse(shown(uc, R.id.quickUnderstandL));
        assertTrue(prefs.getBoolean("key_close_quick", false));
    }
}
