package com.transsion.xuanniao.account.auth;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.transsion.palmsdk.PalmAuthParam;
import com.transsion.palmsdk.auth.PalmAuthManager;
import com.transsion.palmsdk.data.PalmAuthRequest;
import com.transsion.xuanniao.account.model.data.AccountRes;
import com.transsion.xuanniao.account.server.AccountServer;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import app.account.storage.AccountStore;

// The host's part in the auth, SDK and help tests: server, network, a logged-in account, the caller's request
public class AuthTestHost {
    public static final AccountServer server = AccountServer.shared();

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void network(boolean on) {
        ConnectivityManager cm = app().getSystemService(ConnectivityManager.class);
        NetworkCapabilities nc = ShadowNetworkCapabilities.newInstance();
        if (on) shadowOf(nc).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), nc);
    }

    // A server account logged in on the device, as after the app's login
    public static AccountServer.Session login() {
        server.reset();
        network(true);
        AccountServer.Session s = server.login(server.addAccount("86-13800000001", null, "secret1"));
        AccountStore.Holder.INSTANCE.saveToken(s.accessToken);
        AccountStore.Holder.INSTANCE.saveRefreshToken(s.refreshToken);
        AccountRes account = new AccountRes();
        account.xuanniaoId = s.account.get("xuanniaoId");
        account.username = s.account.get("username");
        account.nickname = "Ada";
        AccountStore.Holder.INSTANCE.saveAccount(account);
        app().getSharedPreferences("AccountPrefs", 0).edit().putBoolean("is_logged_in", true).commit();
        app().getSharedPreferences("AccountPrefs", 0).edit().putString("pkg_sign", "test-sign").commit();
        return s;
    }

    // The caller app's request, registered in the SDK
    public static PalmAuthRequest request(String id, String scope, boolean reqToken) {
        PalmAuthRequest r = new PalmAuthRequest(id, new PalmAuthParam("caller-app", "caller-sign",
                "com.example.caller", "caller://back", scope, "st-" + id, reqToken));
        PalmAuthManager.getInstance(app()).addAuthRequest(r);
        return r;
    }

    // Runs the main looper until done (network answers arrive on other threads)
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    public static void await(PalmAuthRequest r) throws InterruptedException {
        waitFor(r::isDone);
    }

    // The next activity the app starts
    public static Intent nextStarted() throws InterruptedException {
        Intent[] next = {null};
        waitFor(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
        return next[0];
    }
}
