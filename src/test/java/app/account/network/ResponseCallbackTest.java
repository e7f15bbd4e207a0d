/*
 * Drives ResponseCallback through the network stack, recording each hook call as a string in
 * events so whole call sequences can be compared in order. Some cases send through
 * NetworkRequester, ApiClient or ProfileApi to the shared AccountServer; others build an OkHttp
 * Response by hand and pass it straight to onResponse, so nothing is sent. The server and
 * AccountPrefs live across tests, so setUp clears them and each test then seeds the tokens and
 * server flags it needs. Answers arrive on OkHttp threads, so await keeps pumping the main looper
 * until enough events exist.
 */
package app.account.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.TestHost;
import com.transsion.xuanniao.account.comm.mvpbase.BaseData;
import com.transsion.xuanniao.account.model.data.AccountRes;
import com.transsion.xuanniao.account.model.data.LoginByCodeReq;
import com.transsion.xuanniao.account.model.data.PolicyRes;
import com.transsion.xuanniao.account.server.AccountServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import app.account.request.ProfileApi;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import app.account.storage.AccountStore;

@RunWith(RobolectricTestRunner.class)
public class ResponseCallbackTest {
    /**
     * Static because AccountServer.shared() is one instance for every test; only the reset in
     * setUp keeps one test's accounts out of the next.
     */
    static final AccountServer server = TestHost.server;
    Context context = RuntimeEnvironment.getApplication();
    /**
     * Every hook appends here, so its order is the order the assertions compare; JUnit makes a new
     * instance, and so a new list, for each test.
     */
    List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        // Empties the server, turns the network on and clears AccountPrefs except for a pkg_sign
        // entry, so each test starts logged out.
        TestHost.reset();
    }

    // Overrides the hooks the screens override; its retry hook re-sends as theirs do.
    class Recorder<T> extends ResponseCallback<T> {
        /**
         * Last data handed to onSuccess; stays null when only retries or failures happened, which
         * the null checks rely on.
         */
        T result;
        /**
         * Must be set before any retry can happen, since onRetry runs it without a check;
         * requestProfile sets it before the first send.
         */
        Runnable resend;

        Recorder(Class<T> type) {
            super(ResponseCallbackTest.this.context, type);
        }

        @Override
        public void onSuccess(int code, T data, String tag) {
            result = data;
            events.add("success");
        }

        @Override
        public void onRetry() {
            events.add("retry");
            // Re-sends with this same Recorder as callback, so a second retry or the final success
            // lands in the same object and the same events list.
            resend.run();
        }

        @Override
        public void onFailure(BaseData data, String tag) {
            // Stored as "code message", for example "400100 wrong verification code", so successes
            // and errors share one list of strings.
            events.add(data.code + " " + data.message);
        }
    }

    void await(int count) {
        // Waits for at least count events, not exactly count; an extra later event would only show
        // up in the equality checks.
        TestHost.await(() -> events.size() >= count);
    }

    Recorder<AccountRes> requestProfile() {
        Recorder<AccountRes> profile = new Recorder<>(AccountRes.class);
        // The checked exception of getProfile is wrapped so the lambda fits Runnable; the first
        // send and every retry go through this one path.
        profile.resend = () -> {
            try {
                new ProfileApi().getProfile(context, profile);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        };
        // First send; returns without waiting, so each caller awaits its own event count.
        profile.resend.run();
        return profile;
    }

    @Test
    public void deliversAnswersAndErrors() throws Exception {
        HashMap<String, String> query = new HashMap<>();
        // The map is sent as the query; the assertion checks that type=1 comes back inside the
        // returned privacy URL.
        query.put("type", "1");
        Recorder<PolicyRes> policy = new Recorder<>(PolicyRes.class);
        new NetworkRequester(context).fetch("/app/policy/get", query, policy);
        await(1);
        assertTrue(policy.result.privacyUrl.contains("/page/privacy?type=1"));

        LoginByCodeReq login = new LoginByCodeReq();
        // The test expects the server to refuse this code, giving the 400100 failure rather than a
        // success in the expected list.
        login.setPhone("86-13800000009");
        login.setVerificationCode("000000");
        new NetworkRequester(context).fetch("/sdk/login/login-by-verificationcode", login, new Recorder<>(BaseData.class));
        await(2);
        // An address the test expects to be unreachable; the transport failure reaches onFailure
        // as code 1 with the network-unavailable text.
        new ApiClient().enqueuePost(context, "http://127.0.0.1:1/none", null, new Recorder<>(BaseData.class));
        await(3);
        Request request = new Request.Builder().url(server.host() + "/empty").build();
        Recorder<BaseData> empty = new Recorder<>(BaseData.class);
        // A 204 with an empty body still ends in onSuccess, with null data, as the final
        // assertNull checks.
        empty.onResponse(new OkHttpClient().newCall(request), new Response.Builder().request(request)
                .protocol(Protocol.HTTP_1_1).code(204).message("").body(ResponseBody.create(null, "")).build());
        await(4);
        // The events match send order only because each await lets one answer arrive before the
        // next request goes out.
        assertEquals(Arrays.asList("success", "400100 wrong verification code",
                "1 " + context.getString(R.string.xn_net_unavailable), "success"), events);
        assertNull(empty.result);
    }

    // 400301 applies the device key, 401 refreshes the token; each time the request is sent again.
    @Test
    public void recoversKeyAndTokenThenRetries() throws Exception {
        AccountServer.Session session = server.login(server.addAccount("86-13800000001", null, "secret1"));
        // The stored access token is replaced by "expired" while the real refresh token is kept,
        // so the refresh after the 401 can succeed.
        AccountStore.Holder.INSTANCE.saveToken("expired");
        AccountStore.Holder.INSTANCE.saveRefreshToken(session.refreshToken);
        Recorder<AccountRes> profile = requestProfile();
        await(3);
        // Trace: first send gets 400301, retry one; after the key is applied the second send gets
        // 401, retry two; after the refresh the third send succeeds, giving three events.
        assertEquals(Arrays.asList("retry", "retry", "success"), events);
        assertEquals("86-13800000001", profile.result.phone);
        // After the refresh the store holds the session's access token again in place of
        // "expired".
        assertEquals(session.accessToken, AccountStore.Holder.INSTANCE.getToken());
    }

    // 400302 takes the server's clock as the offset for signTime, then sends again.
    @Test
    public void adoptsServerClockThenRetries() throws Exception {
        // Key check off removes the 400301 step, so only the clock error causes a retry: two
        // events instead of three.
        server.keyCheck = false;
        // Server clock 600000 ms (ten minutes) ahead of the device.
        server.clockOffset = 10 * 60_000L;
        AccountServer.Session session = server.login(server.addAccount("86-13800000002", null, "secret1"));
        AccountStore.Holder.INSTANCE.saveToken(session.accessToken);
        Recorder<AccountRes> profile = requestProfile();
        await(2);
        assertEquals(Arrays.asList("retry", "success"), events);
        // The offset is kept in AccountPrefs under key_time_diff; request latency makes it
        // approximate, hence the 5000 ms tolerance around 600000.
        long offset = context.getSharedPreferences("AccountPrefs", 0).getLong("key_time_diff", 0);
        assertTrue(String.valueOf(offset), Math.abs(offset - 10 * 60_000L) < 5000);
    }

    // An encrypted answer whose signature does not verify is refused.
    @Test
    public void refusesBadSignature() throws Exception {
        AccountServer.Session session = server.login(server.addAccount("86-13800000003", null, "secret1"));
        AccountStore.Holder.INSTANCE.saveToken(session.accessToken);
        Request request = new Request.Builder().url(server.host() + "/sdk/account/get-profile-crypt").build();
        Recorder<AccountRes> profile = new Recorder<>(AccountRes.class);
        profile.onResponse(new OkHttpClient().newCall(request), new Response.Builder().request(request)
                .protocol(Protocol.HTTP_1_1).code(200).message("")
                .body(ResponseBody.create(null, "{\"responseData\":\"AAAA\",\"responseSign\":\"AAAA\"}")).build());
        await(1);
        // A refused signature reports code 0 with the same text as a transport failure (code 1),
        // so only the code tells the two apart.
        assertEquals(Arrays.asList("0 " + context.getString(R.string.xn_net_unavailable)), events);
        assertNull(profile.result);
    }

    // 400006 on refresh ends the login: tokens gone, the time-out flag set, no retry.
    @Test
    public void deadRefreshTokenEndsLogin() throws Exception {
        // Key check off so the first answer is the 401 and the refresh follows at once.
        server.keyCheck = false;
        server.login(server.addAccount("86-13800000004", null, "secret1"));
        AccountStore.Holder.INSTANCE.saveToken("expired");
        // A refresh token the server never issued, so the refresh call gets 400006.
        AccountStore.Holder.INSTANCE.saveRefreshToken("dead");
        // Set first so the test can watch the flag flip to false when the login ends.
        context.getSharedPreferences("AccountPrefs", 0).edit().putBoolean("is_logged_in", true).commit();
        requestProfile();
        // Waits on the flag rather than on events, because this path calls no hook: neither
        // onRetry nor onFailure.
        TestHost.await(() -> !TestHost.prefs().getBoolean("is_logged_in", true));
        assertTrue(context.getSharedPreferences("AccountPrefs", 0).getBoolean("is_login_time_out", false));
        assertTrue(events.toString(), events.isEmpty());
        // Accepts null or empty, so the check holds whichever way the store clears the value.
        assertTrue(AccountStore.Holder.INSTANCE.getRefreshToken() == null
                || AccountStore.Holder.INSTANCE.getRefreshToken().isEmpty());
    }
}
