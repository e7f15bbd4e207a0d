/*
 * Exercises the account provider XNManager hands out, the way a caller app uses it: login state,
 * token storage, timed refresh, key upload, silent login and silent logout. Each test starts with
 * TestHost.login, which resets server and prefs and leaves one logged-in account whose tokens
 * AccountStore holds. Login changes are watched through local broadcasts of
 * intent.action.PALM_ID_CHANGE, collected in arrival order, and server.received tells which
 * endpoints were called.
 */
package com.transsion.xuanniao.account.api;

import static com.transsion.xuanniao.account.TestHost.*;
import static org.junit.Assert.*;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.transsion.palmsdk.account.XNManager;
import com.transsion.palmsdk.data.PalmAuthRequest;
import com.transsion.xuanniao.account.model.data.AccountRes;
import com.transsion.xuanniao.account.model.data.Config;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import app.account.storage.AccountStore;
import seltalio.auth.SdkConfig;

// The caller app's side of the SDK: the provider the app's start registered with XNManager
@RunWith(RobolectricTestRunner.class)
public class PalmInitializeTest {
    /**
     * Taken once per test instance from the XNManager singleton, so every test talks to the
     * provider registered at application start.
     */
    XNManager.AccountProvider sdk = XNManager.getInstance().getAccountProvider();
    List<Intent> changes = new ArrayList<>();

    void listen() {
        // Registered after login so only changes made by the test itself are collected; index 0 is
        // the first such change.
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                changes.add(intent);
            }
        }, new IntentFilter("intent.action.PALM_ID_CHANGE"));
    }

    @Test
    public void accountStateAndTokens() throws Exception {
        login();
        listen();
        assertTrue(sdk.isLogged(app()));
        assertEquals(server.accounts.get(0).get("xuanniaoId"), new JSONObject(sdk.getAccountInfo(app())).getString("xuanniaoId"));
        // Empty tokens log the account out; the broadcast is delivered through the main looper,
        // hence the idle before reading changes.
        sdk.setToken(app(), "", "");
        ShadowLooper.idleMainLooper();
        assertFalse(sdk.isLogged(app()));
        assertFalse(changes.get(0).getBooleanExtra("is_login", true));
        // New tokens log back in and are stored as given, as the last assertion checks for the
        // access token.
        sdk.setToken(app(), "tok-a", "ref-a");
        ShadowLooper.idleMainLooper();
        assertTrue(sdk.isLogged(app()));
        assertTrue(changes.get(1).getBooleanExtra("is_login", false));
        assertEquals("tok-a", AccountStore.Holder.INSTANCE.getToken());
    }

    @Test
    public void refreshesTheTokenOnlyAfterSevenDays() throws Exception {
        login();
        SharedPreferences prefs = app().getSharedPreferences("AccountPrefs", 0);
        // One day ago is inside the seven days, so no refresh is sent; the 200 ms sleep gives a
        // background call time to reach the server if one were made.
        prefs.edit().putLong("key_refresh_time", System.currentTimeMillis() - 86400000L).commit();
        sdk.refreshToken(app());
        Thread.sleep(200);
        assertNull(server.received("/sdk/login/refresh-token"));
        String old = AccountStore.Holder.INSTANCE.getToken();
        // Eight days ago is past the limit: the test waits for the stored token to change, then
        // checks the call reached the server and key_refresh_time was set to within the last
        // minute.
        prefs.edit().putLong("key_refresh_time", System.currentTimeMillis() - 8 * 86400000L).commit();
        sdk.refreshToken(app());
        await(() -> !old.equals(AccountStore.Holder.INSTANCE.getToken()));
        assertNotNull(server.received("/sdk/login/refresh-token"));
        assertTrue(System.currentTimeMillis() - prefs.getLong("key_refresh_time", 0) < 60000);
    }

    @Test
    public void applyKeyNamesTheClientAndUploadsTheDeviceKey() throws Exception {
        login();
        Config config = AccountStore.Holder.INSTANCE.getConfig();
        config.isKeyUploaded = false; // the store outlives a test: forget an earlier upload
        AccountStore.Holder.INSTANCE.saveConfig(config);
        // The key upload runs in the background, so the test waits on isKeyUploaded; the keyId the
        // server got must equal the store's signature hash.
        sdk.applyKey(app(), "caller-app", false);
        await(() -> AccountStore.Holder.INSTANCE.isKeyUploaded());
        assertEquals("caller-app", SdkConfig.INSTANCE.appName);
        assertEquals(AccountStore.Holder.INSTANCE.getSignatureHash(app()),
                server.received("/sdk/config/apply-key").get("keyId").getAsString());
        assertTrue(sdk.isLogged(app()));
        // appName is global, so it is put back for the tests that follow.
        SdkConfig.INSTANCE.appName = "seltalio";
    }

    @Test
    public void silentLoginGivesTheTokenOrTheError() throws Exception {
        login();
        // The scope is granted ahead of time, so silent login needs no consent page and returns a
        // token.
        server.accounts.get(0).scopes.add("caller-app profile");
        PalmAuthRequest r = request("s1", "profile", true);
        sdk.silentLogin(app(), "s1");
        await(r);
        assertTrue(new JSONObject(r.getResult().getString("token_info")).getString("access_token").length() > 0);
        network(false);
        PalmAuthRequest off = request("s2", "profile", true);
        sdk.silentLogin(app(), "s2");
        // Checked straight after the call with no await, so with the network off the error is set
        // before silentLogin returns.
        assertEquals(40103, off.getErrorCode());
        network(true);
        AccountRes a = AccountStore.Holder.INSTANCE.getAccount();
        a.xuanniaoId = null; // the result cannot name the account: an error, not a result without the token
        AccountStore.Holder.INSTANCE.saveAccount(a);
        PalmAuthRequest noId = request("s3", "profile", true);
        sdk.silentLogin(app(), "s3");
        await(noId);
        // The error code given when the stored account has no xuanniaoId.
        assertEquals(40104, noId.getErrorCode());
    }

    @Test
    public void silentLogoutEndsTheSessionOnServerAndDevice() throws Exception {
        login();
        listen();
        sdk.silentLogout(app(), false);
        // Waits for the change broadcast, then checks that the device holds no token and that the
        // logout endpoint was called.
        await(() -> !changes.isEmpty());
        assertFalse(sdk.isLogged(app()));
        assertEquals("", AccountStore.Holder.INSTANCE.getToken());
        assertNotNull(server.received("/sdk/login/logout"));
    }
}
