/*
 * Tests drive PalmAuthActivity under Robolectric against TestHost's in-process server. Each test
 * logs in, registers a PalmAuthRequest under an id with request(), and starts the activity with
 * that id in the "auth_request" extra. It then reads the outcome from the request's result bundle,
 * or from the next intent the app started. The cases cover a token exchange, a refreshed expired
 * token, a dead login, a logged-out round trip through LoginActivity, and no network.
 */
package com.transsion.xuanniao.account.auth.view;

import static com.transsion.xuanniao.account.TestHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.transsion.palmsdk.data.PalmAuthRequest;
import com.transsion.xuanniao.account.login.view.LoginActivity;
import com.transsion.xuanniao.account.model.data.LoginRes;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.account.storage.AccountStore;

// The caller app registers its request and starts PalmAuthActivity; the result comes back on the request
@RunWith(RobolectricTestRunner.class)
public class PalmAuthActivityTest {

    // The scope was granted before, so /oauth/authorize answers with the code at once
    static PalmAuthRequest run(String id, boolean reqToken) throws Exception {
        // The grant goes on the server record of the first seeded account, found by its
        // xuanniaoId, and must be in place before the activity starts.
        server.account(server.accounts.get(0).get("xuanniaoId")).scopes.add("caller-app profile");
        // reqToken picks what comes back: with true the test reads an access_token from
        // token_info, with false only an auth_code.
        PalmAuthRequest r = request(id, "profile", reqToken);
        Robolectric.buildActivity(PalmAuthActivity.class,
                new Intent(app(), PalmAuthActivity.class).putExtra("auth_request", id)).setup();
        // Blocks until the request holds its result; without it the callers would read an empty
        // bundle.
        await(r);
        return r;
    }

    @Test
    public void exchangesTheCodeForATokenForTheCaller() throws Exception {
        login();
        PalmAuthRequest r = run("t1", true);
        // token_info and user_info are JSON strings inside the result bundle, so they are parsed a
        // second time.
        JSONObject token = new JSONObject(r.getResult().getString("token_info"));
        assertTrue(token.getString("access_token").length() > 0);
        assertEquals(app().getPackageName(), r.getResult().getString("linked_pkg"));
        assertEquals("Ada", new JSONObject(r.getResult().getString("user_info")).getString("nickName"));
        // The server recorded the /client/token body, so the exchange must have gone out under the
        // client id the scope was granted to.
        assertEquals("caller-app", server.received("/client/token").get("clientId").getAsString());
    }

    @Test
    public void expiredTokenIsRefreshedAndTheCodeGiven() throws Exception {
        login();
        String old = AccountStore.Holder.INSTANCE.getToken();
        // With false the access token expires but the login can still be refreshed, unlike the
        // true used in the next test.
        server.expireTokens(false);
        PalmAuthRequest r = run("t2", false);
        assertTrue(new JSONObject(r.getResult().getString("token_info")).getString("auth_code").length() > 0);
        // The refresh must have replaced the token held in AccountStore, not only the one used for
        // this call.
        assertNotEquals(old, AccountStore.Holder.INSTANCE.getToken());
    }

    @Test
    public void deadLoginLogsOutAndGoesToLogin() throws Exception {
        login();
        // With true the login cannot be recovered, so the activity has to log out instead of
        // refreshing.
        server.expireTokens(true);
        PalmAuthRequest r = request("t3", "profile", false);
        Robolectric.buildActivity(PalmAuthActivity.class,
                new Intent(app(), PalmAuthActivity.class).putExtra("auth_request", "t3")).setup();
        // No await is needed: the redirect is checked straight after setup().
        Intent next = nextStarted();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("t3", next.getStringExtra("auth_request"));
        // The default of true makes this fail if the key was only removed, so logout must write
        // is_logged_in as false.
        assertFalse(app().getSharedPreferences("AccountPrefs", 0).getBoolean("is_logged_in", true));
    }

    @Test
    public void loggedOutGoesToLoginAndComesBackAfter() {
        login();
        // commit() writes synchronously, so the flag is already false when the activity reads it
        // in setup().
        app().getSharedPreferences("AccountPrefs", 0).edit().putBoolean("is_logged_in", false).commit();
        request("t4", "profile", false);
        Robolectric.buildActivity(PalmAuthActivity.class,
                new Intent(app(), PalmAuthActivity.class).putExtra("auth_request", "t4")).setup();
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The login screen gets the caller's package and the same request id, so it can return to
        // this request afterwards.
        assertEquals("com.example.caller", next.getStringExtra("source"));
        assertEquals("t4", next.getStringExtra("auth_request"));
        // onLoginSuccess is called directly instead of filling the form; it must then reopen
        // PalmAuthActivity with the id "t4".
        Robolectric.buildActivity(LoginActivity.class, next).setup().get().onLoginSuccess("LOGIN", new LoginRes());
        Intent back = shadowOf(app()).getNextStartedActivity();
        assertEquals(PalmAuthActivity.class.getName(), back.getComponent().getClassName());
        assertEquals("t4", back.getStringExtra("auth_request"));
    }

    @Test
    public void noNetworkIsError40103() throws Exception {
        login();
        network(false);
        PalmAuthRequest r = run("t5", false);
        // A missing network ends the request with an error code in the result instead of a token.
        assertEquals(40103, r.getResult().getInt("error_code"));
    }
}
