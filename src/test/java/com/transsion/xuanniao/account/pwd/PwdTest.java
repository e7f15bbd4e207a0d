/*
 * Robolectric tests that drive the account password screens through their widgets against the test
 * server set up by ServerCase. They cover verifying a password or an e-mail code, setting and
 * changing a password, resetting it by phone or e-mail, and the security center's prompt to set
 * one. Each test fills inputs and taps a button, then uses await for answers that arrive
 * asynchronously. It then checks result codes, error text, dialogs, the server-side account and
 * the stored AccountRes. The reset tests chain screens: a verify screen finishes, its result
 * reaches the selecting screen, and that screen opens SetPwdActivity. noPassword and the
 * "is_logged_in" preference set the starting state, so they must run before the screen opens.
 */
package com.transsion.xuanniao.account.pwd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.bind.ServerCase;
import com.transsion.xuanniao.account.center.view.SafeCenterActivity;
import com.transsion.xuanniao.account.model.data.AccountRes;
import com.transsion.xuanniao.account.pwd.view.SelectResetMethodActivity;
import com.transsion.xuanniao.account.pwd.view.SetPwdActivity;
import com.transsion.xuanniao.account.pwd.view.SettingVerifyPwdActivity;
import com.transsion.xuanniao.account.pwd.view.VerifyPwdActivity;
import com.transsion.xuanniao.account.verify.view.VerifyAccountActivity;
import com.transsion.xuanniao.account.verify.view.VerifyEmailActivity;
import com.transsion.xuanniao.account.verify.view.VerifyPhoneActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.account.storage.AccountStore;

@RunWith(RobolectricTestRunner.class)
public class PwdTest extends ServerCase {

    /**
     * Clears the password in two places, the server-side account record and the locally stored
     * AccountRes (existPassword set to false and saved back), so screens opened afterwards see an
     * account without a password.
     */
    void noPassword() {
        account.password = null;
        AccountRes res = AccountStore.Holder.INSTANCE.getAccount();
        res.existPassword = false;
        AccountStore.Holder.INSTANCE.saveAccount(res);
    }

    /**
     * Shared by the plain and the factory-reset screens: opens the given subclass with
     * havePhoneOrEmail set, types the password and taps next. It returns at once, so callers must
     * await the server's answer themselves.
     */
    VerifyPwdActivity verifyPwd(Class<? extends VerifyPwdActivity> type, String password) {
        VerifyPwdActivity v = open(type, new Intent().putExtra("havePhoneOrEmail", true));
        v.passwordInput.setText(password);
        click(v.findViewById(R.id.next));
        return v;
    }

    // Verifying by e-mail code instead of the password answers the password screen's caller
    @Test
    public void verifiesAccountByCode() throws Exception {
        VerifyPwdActivity pwd = open(VerifyPwdActivity.class, new Intent().putExtra("havePhoneOrEmail", true));
        click(pwd.findViewById(R.id.verifyCode));
        VerifyAccountActivity v = next(pwd);
        // The captcha is fetched asynchronously, so the test waits for the ticket before copying
        // server.lastCaptcha() into the input.
        await(() -> v.presenter.captchaTicket != null);
        v.accountInput.setText("ada@example.com");
        v.captchaInput.setText(server.lastCaptcha());
        // The get-code view is tapped before the code is typed, so a code exists for this address
        // for code(...) to read.
        click(v.smsCodeInput.getCodeView);
        v.smsCodeInput.setText(code("ada@example.com"));
        click(v.findViewById(R.id.next));
        await(v::isFinishing);
        // Once the code screen has finished, its result is passed back to the password screen,
        // which in turn must answer RESULT_OK and finish.
        back(pwd, v);
        assertEquals(Activity.RESULT_OK, shadowOf(pwd).getResultCode());
        assertTrue(pwd.isFinishing());
    }

    // The code screen's "verify by password" goes back to the password screen on a single tap
    @Test
    public void codeScreenGoesBackToPassword() {
        VerifyAccountActivity v = open(VerifyAccountActivity.class, new Intent());
        click(v.findViewById(R.id.verifyPwd));
        // Checked right after the tap with no await, because going back needs no server round
        // trip.
        assertTrue(v.isFinishing());
    }

    @Test
    public void verifiesPassword() {
        // "secret1" is the account's current password, as changesPassword shows when the server
        // refuses it as a new one.
        VerifyPwdActivity v = verifyPwd(VerifyPwdActivity.class, "secret1");
        await(v::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(v).getResultCode());
    }

    // A wrong password is told; too many lock the screen with a countdown
    @Test
    public void locksAfterWrongPasswords() {
        // With lockAfter at 2, the first wrong try gives the plain error and the second gives the
        // lock message.
        server.lockAfter = 2;
        VerifyPwdActivity v = verifyPwd(VerifyPwdActivity.class, "wrong1");
        await(() -> v.getString(R.string.xn_pwd_error).equals(error(v.errorView)));
        v.passwordInput.setText("wrong2");
        click(v.findViewById(R.id.next));
        // The lock text holds a countdown that changes every second, so it is formatted with "\0"
        // in place of the number and only the part before "\0" is compared; for a text "Locked for
        // %s" the prefix is "Locked for ".
        String lock = v.getString(R.string.xn_pwd_limit, "\0");
        await(() -> error(v.errorView).startsWith(lock.substring(0, lock.indexOf('\0'))));
        v.passwordInput.setText("secret1");
        // While the screen is locked, even the right password leaves next disabled.
        assertFalse(v.findViewById(R.id.next).isEnabled());
        // The lock time is saved under key_verify_pwd_limit; the default 0 would mean nothing was
        // written.
        assertTrue(v.getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE).getLong("key_verify_pwd_limit", 0) > 0);
    }

    // The factory-reset step asks the password, then confirms clearing and answers its caller
    @Test
    public void settingVerifyAsksToClear() {
        VerifyPwdActivity v = verifyPwd(SettingVerifyPwdActivity.class, "secret1");
        // dialog() is null until the server confirms the password, hence the null check before the
        // title is read.
        await(() -> dialog() != null && v.getString(R.string.xn_clear_title).equals(String.valueOf(shadowOf(dialog()).getTitle())));
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(Activity.RESULT_OK, shadowOf(v).getResultCode());
        assertTrue(v.isFinishing());
    }

    // Set: the length rule, the "not the same" rule, then the password is kept
    @Test
    public void setsPassword() {
        noPassword();
        SetPwdActivity s = open(SetPwdActivity.class, new Intent());
        s.newPwdInput.setText("abc");
        s.confirmPwdInput.setText("abc");
        // The three-character "abc" fails the length rule: the format view keeps index 0 and save
        // stays disabled.
        assertEquals(0, s.formatView.adapter.selectedIndex);
        assertFalse(s.findViewById(R.id.savePwdBtn).isEnabled());
        s.newPwdInput.setText("abcd1234");
        s.confirmPwdInput.setText("abcd12345");
        // Eight characters pass the length rule, so save is enabled and the mismatch is only
        // reported on the tap.
        click(s.findViewById(R.id.savePwdBtn));
        assertEquals(s.getString(R.string.xn_pwd_not_same), error(s.errorView));
        s.confirmPwdInput.setText("abcd1234");
        click(s.findViewById(R.id.savePwdBtn));
        await(s::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
        // Both the server record and the local existPassword flag must change.
        assertEquals("abcd1234", account.password);
        assertTrue(AccountStore.Holder.INSTANCE.getAccount().existPassword);
    }

    // Change: the old password is refused, a new one is kept
    @Test
    public void changesPassword() {
        SetPwdActivity s = open(SetPwdActivity.class, new Intent().putExtra("pwdChange", true));
        s.newPwdInput.setText("secret1");
        s.confirmPwdInput.setText("secret1");
        click(s.findViewById(R.id.savePwdBtn));
        // Reusing the current password "secret1" is refused; the wait ends when save is disabled
        // again.
        await(() -> !s.findViewById(R.id.savePwdBtn).isEnabled());
        assertEquals(0, s.formatView.adapter.selectedIndex);
        s.newPwdInput.setText("word5678");
        s.confirmPwdInput.setText("word5678");
        click(s.findViewById(R.id.savePwdBtn));
        await(s::isFinishing);
        assertEquals("word5678", account.password);
    }

    // Reset by phone: verify the code, set the new password, hand the number back
    @Test
    public void resetsByPhone() throws Exception {
        // The reset flow is run as a logged-out user.
        RuntimeEnvironment.getApplication().getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE).edit()
                .putBoolean("is_logged_in", false).commit();
        SelectResetMethodActivity select = open(SelectResetMethodActivity.class, new Intent());
        click(select.findViewById(R.id.phoneButton));
        VerifyPhoneActivity v = next(select);
        // The phone is stored as country code, a dash, then the local number, and the code is read
        // under this full form, while the result extra checked at the end carries only
        // 13812345678.
        String phone = v.presenter.getCountryCode() + "-13812345678";
        // Added before any code is asked for, so the server's account has this phone when the
        // screen submits it.
        account.profile.addProperty("phone", phone);
        await(() -> v.presenter.captchaTicket != null);
        v.phoneInput.setText("13812345678");
        v.captchaInput.setText(server.lastCaptcha());
        click(v.smsCodeInput.getCodeView);
        v.smsCodeInput.setText(code(phone));
        click(v.findViewById(R.id.next));
        await(v::isFinishing);
        newPassword(select, v);
        assertEquals("13812345678", shadowOf(select).getResultIntent().getStringExtra("phone"));
    }

    // Reset by e-mail: the e-mail screen's captcha and code, then the same password step; the address goes back
    @Test
    public void resetsByEmail() throws Exception {
        prefs().edit().putBoolean("is_logged_in", false).commit();
        SelectResetMethodActivity select = open(SelectResetMethodActivity.class, new Intent());
        click(select.findViewById(R.id.emailButton));
        VerifyEmailActivity v = next(select);
        await(() -> v.presenter.captchaTicket != null);
        v.emailInput.setText("ada@example.com");
        v.captchaCodeInput.setText(server.lastCaptcha());
        click(v.smsCodeInput.getCodeView);
        v.smsCodeInput.setText(code("ada@example.com"));
        click(v.findViewById(R.id.next));
        await(v::isFinishing);
        newPassword(select, v);
        assertEquals("ada@example.com", shadowOf(select).getResultIntent().getStringExtra("email"));
    }

    // After the verify screen `v`: the reset-mode password screen sets new12345 on the server
    void newPassword(SelectResetMethodActivity select, Activity v) throws Exception {
        // The verify screen's result makes select open the reset-mode SetPwdActivity, which
        // next(select) returns.
        back(select, v);
        SetPwdActivity s = next(select);
        s.newPwdInput.setText("new12345");
        s.confirmPwdInput.setText("new12345");
        click(s.findViewById(R.id.savePwdBtn));
        await(s::isFinishing);
        // Passing the set screen's result back lets select answer with the phone or e-mail extra
        // that the callers check.
        back(select, s);
        assertEquals("new12345", account.password);
    }

    // A wrong e-mail code is told, and stays told while only another field is edited
    @Test
    public void keepsWrongCodeError() {
        VerifyEmailActivity v = open(VerifyEmailActivity.class, new Intent());
        await(() -> v.presenter.captchaTicket != null);
        v.emailInput.setText("ada@example.com");
        v.captchaCodeInput.setText(server.lastCaptcha());
        click(v.smsCodeInput.getCodeView);
        String code = code("ada@example.com");
        // Picks a wrong code that surely differs from the real one: 111111 when the real code is
        // 000000, otherwise 000000.
        v.smsCodeInput.setText("000000".equals(code) ? "111111" : "000000");
        click(v.findViewById(R.id.next));
        // The code check is asynchronous, so the test waits for any error text before comparing
        // it.
        await(() -> !error(v.errorView).isEmpty());
        assertEquals(v.getString(R.string.xn_code_error), error(v.errorView));
        // Setting the e-mail field, even to the same text, must not clear the code error.
        v.emailInput.setText("ada@example.com");
        assertEquals(v.getString(R.string.xn_code_error), error(v.errorView));
    }

    // Without a password, the security center asks to set one first
    @Test
    public void asksToSetPasswordFirst() throws Exception {
        noPassword();
        // The stored account is passed in the intent, so noPassword must already have run for
        // existPassword to be false here.
        SafeCenterActivity safe = open(SafeCenterActivity.class,
                new Intent().putExtra("account", AccountStore.Holder.INSTANCE.getAccount()));
        // Tapping the phone row without a password shows the set-password dialog; its positive
        // button opens SetPwdActivity.
        click(safe.findViewById(R.id.phoneL));
        assertEquals(safe.getString(R.string.xn_set_pwd_note), String.valueOf(shadowOf(dialog()).getTitle()));
        press(AlertDialog.BUTTON_POSITIVE);
        SetPwdActivity s = next(safe);
        s.newPwdInput.setText("abcd1234");
        s.confirmPwdInput.setText("abcd1234");
        click(s.findViewById(R.id.savePwdBtn));
        await(s::isFinishing);
        back(safe, s);
        assertEquals("abcd1234", account.password);
        assertTrue(AccountStore.Holder.INSTANCE.getAccount().existPassword);
    }
}
