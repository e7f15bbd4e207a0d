package com.transsion.xuanniao.account;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;
import android.view.View;

import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.transsion.palmsdk.PalmAuthParam;
import com.transsion.palmsdk.auth.PalmAuthManager;
import com.transsion.palmsdk.data.PalmAuthRequest;
import com.transsion.xuanniao.account.model.data.AccountRes;
import com.transsion.xuanniao.account.server.AccountServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import app.account.storage.AccountStore;

// The host's part in the screen tests: server stand-in, network, a logged-in account, waiting for answers, taps
public class TestHost {
    public static final AccountServer server = AccountServer.shared();

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static SharedPreferences prefs() {
        return app().getSharedPreferences("AccountPrefs", 0);
    }

    public static void network(boolean on) {
        ConnectivityManager cm = app().getSystemService(ConnectivityManager.class);
        NetworkCapabilities nc = ShadowNetworkCapabilities.newInstance();
        if (on) shadowOf(nc).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), nc);
    }

    // An empty server, the network on, no one logged in
    public static void reset() {
        try {
            // FileProvider keeps the first test's paths, while each test has its own files dir
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        server.reset();
        network(true);
        prefs().edit().clear().putString("pkg_sign", "test-sign").commit();
    }

    public static AccountServer.Account login() {
        return login("86-13800000001", null, "secret1");
    }

    // A server account (nickname Ada, a password unless null) whose tokens and copy the device holds, as after a login
    public static AccountServer.Account login(String phone, String email, String password) {
        reset();
        AccountServer.Account a = server.addAccount(phone, email, password);
        a.profile.addProperty("nickname", "Ada");
        AccountServer.Session s = server.login(a);
        AccountStore.Holder.INSTANCE.saveToken(s.accessToken);
        AccountStore.Holder.INSTANCE.saveRefreshToken(s.refreshToken);
        AccountRes account = new Gson().fromJson(a.profile, AccountRes.class);
        account.existPassword = password != null;
        AccountStore.Holder.INSTANCE.saveAccount(account);
        prefs().edit().putBoolean("is_logged_in", true).commit();
        return a;
    }

    // The caller app's request, registered in the SDK
    public static PalmAuthRequest request(String id, String scope, boolean reqToken) {
        PalmAuthRequest r = new PalmAuthRequest(id, new PalmAuthParam("caller-app", "caller-sign",
                "com.example.caller", "caller://back", scope, "st-" + id, reqToken));
        PalmAuthManager.getInstance(app()).addAuthRequest(r);
        return r;
    }

    // Runs the main looper until the condition holds: answers come from OkHttp's threads
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void await(PalmAuthRequest r) {
        await(r::isDone);
    }

    // The next activity the app starts
    public static Intent nextStarted() {
        Intent[] next = {null};
        await(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
        return next[0];
    }

    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    // A tap, after the debounce interval of the app's click listeners
    public static void click(View v) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Presses a button of the dialog shown last; its listener runs from the looper
    public static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
