package com.transsion.xuanniao.account.center.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.transsion.xuanniao.account.model.data.AccountRes;
import com.transsion.xuanniao.account.server.AccountServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.account.storage.AccountStore;

// Set-up shared by the security-center, address and clear-data tests: a signed-in account on the server stand-in.
public class SafeTests {
    public static AccountServer server;
    public static AccountServer.Account user;

    // A fresh server with one signed-in account; the app holds its tokens and profile
    public static AccountRes signIn(String phone, String email, String password) {
        server = AccountServer.shared();
        server.reset();
        user = server.addAccount(phone, email, password);
        AccountServer.Session session = server.login(user);
        RuntimeEnvironment.getApplication().getSharedPreferences("AccountPrefs", 0).edit().putString("pkg_sign", "AB:CD").commit();
        AccountStore.INSTANCE.saveToken(session.accessToken);
        AccountStore.INSTANCE.saveRefreshToken(session.refreshToken);
        AccountRes account = new Gson().fromJson(user.profile, AccountRes.class);
        account.existPassword = password != null;
        AccountStore.INSTANCE.saveAccount(account);
        return account;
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

    // Clicks after the debounce interval
    public static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    public static void click(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        view.performClick();
    }

    // Presses a button of the dialog shown last; its listener runs from the looper
    public static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    // Answers the screen the activity started last, given by its class or action
    public static Intent answer(Activity activity, Object started, int result, Intent data) {
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(started instanceof Class ? ((Class<?>) started).getName() : started,
                next.intent.getComponent() != null ? next.intent.getComponent().getClassName() : next.intent.getAction());
        shadowOf(activity).receiveResult(next.intent, result, data);
        return next.intent;
    }
}
