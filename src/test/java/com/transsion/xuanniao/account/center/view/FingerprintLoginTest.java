/*
 * Tests the fingerprint-login switch of SafeCenterActivity with HostKeyStore standing in for the
 * device key store. signIn installs that provider, logs an account in and stores an empty
 * fingerprint token. open() builds the screen from the stored account and keeps its
 * FingerprintManager shadow in finger, so each test can enrol fingers and make authentication
 * succeed or fail. The results are read from the switch, the server account's finger field, the
 * requests the fake server received and the token kept in AccountStore.
 */
package com.transsion.xuanniao.account.center.view;

import static android.app.Activity.RESULT_OK;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.transsion.xuanniao.account.center.view.SafeTests.answer;
import static com.transsion.xuanniao.account.center.view.SafeTests.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.provider.Settings;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.pwd.view.VerifyPwdActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import app.account.storage.AccountStore;

@RunWith(RobolectricTestRunner.class)
public class FingerprintLoginTest {
    /**
     * Reassigned by every open(), so it always belongs to the most recently opened screen.
     */
    ShadowFingerprintManager finger;

    @Before
    public void signIn() {
        // Must come before any key is made, so key generation and lookup land in HostKeyStore's
        // map, which install also empties between tests.
        HostKeyStore.install();
        SafeTests.user = SafeTests.login("86-13812345678", null, "secret1");
        // An empty stored token is the starting state: fingerprint login is off.
        AccountStore.Holder.INSTANCE.saveFingerprint("");
    }

    SafeCenterActivity open() {
        SafeCenterActivity a = Robolectric.buildActivity(SafeCenterActivity.class,
                new Intent().putExtra("account", AccountStore.Holder.INSTANCE.getAccount())).setup().get();
        finger = Shadow.extract(a.getSystemService(FingerprintManager.class));
        return a;
    }

    // Enable: password, finger, finger-bind-crypt, token kept encrypted; disable sends the same token to unbind
    @Test
    public void enablesAndDisablesFingerprintLogin() {
        SafeCenterActivity a = open();
        // With one finger enrolled, the click goes straight to the "SF" password check instead of
        // the enrolment prompt used in the last test.
        finger.setDefaultFingerprints(1);
        click(a, R.id.fingerprintL);
        assertEquals("SF", answer(a, VerifyPwdActivity.class, RESULT_OK, null).getStringExtra("source"));
        finger.authenticationSucceeds();
        SafeTests.await(() -> a.fingerprintSwitch.isChecked());
        String token = SafeTests.user.finger;
        // The server's token begins with the account's xuanniaoId, and the device stores a
        // different string for it, which is its encrypted form.
        assertTrue(token.startsWith(SafeTests.user.get("xuanniaoId")));
        assertNotEquals(token, AccountStore.Holder.INSTANCE.getFingerprint());

        // A fresh screen built from the same stored state must show the switch as on.
        SafeCenterActivity b = open();
        assertTrue(b.fingerprintSwitch.isChecked());
        click(b, R.id.fingerprintL);
        // Disabling first asks for confirmation; only after it comes the "UF" password check.
        SafeTests.press(BUTTON_POSITIVE);
        assertEquals("UF", answer(b, VerifyPwdActivity.class, RESULT_OK, null).getStringExtra("source"));
        finger.authenticationSucceeds();
        SafeTests.await(() -> !b.fingerprintSwitch.isChecked());
        assertNull(SafeTests.user.finger);
        // The unbind request carries exactly the token produced by the bind.
        assertEquals(token, SafeTests.server.received("/sdk/login/finger-unbind").get("finger").getAsString());
        assertEquals("", AccountStore.Holder.INSTANCE.getFingerprint());
    }

    // Settings restored on a device whose key store lacks the key: the key is made again and the finger binds
    @Test
    public void enablesWhenTheKeyIsMissing() {
        // The preferences claim the key store was set up, but install() left KEYS empty, so the
        // activity must create the key again.
        SafeTests.prefs().edit().putBoolean("key_store_init", true).commit();
        SafeCenterActivity a = open();
        finger.setDefaultFingerprints(1);
        click(a, R.id.fingerprintL);
        answer(a, VerifyPwdActivity.class, RESULT_OK, null);
        finger.authenticationSucceeds();
        SafeTests.await(() -> a.fingerprintSwitch.isChecked());
    }

    // Nothing enrolled: the prompt opens enrolment, then the password check; a finger not recognised binds nothing, the next one recognised does
    @Test
    public void promptsEnrolmentWhenNoFingerIsEnrolled() {
        SafeCenterActivity a = open();
        click(a, R.id.fingerprintL);
        // Confirming the prompt starts the biometric enrol action; a finger is enrolled before
        // that screen is answered, so the enrolment appears done.
        SafeTests.press(BUTTON_POSITIVE);
        finger.setDefaultFingerprints(1);
        answer(a, Settings.ACTION_BIOMETRIC_ENROLL, RESULT_OK, null);
        answer(a, VerifyPwdActivity.class, RESULT_OK, null);
        // A failed match leaves the switch off and sends no finger-bind request; only the
        // following success binds.
        finger.authenticationFails();
        assertFalse(a.fingerprintSwitch.isChecked());
        assertNull(SafeTests.server.received("/sdk/login/finger-bind"));
        finger.authenticationSucceeds();
        SafeTests.await(() -> a.fingerprintSwitch.isChecked());
    }
}
