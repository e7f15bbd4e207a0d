package com.transsion.xuanniao.account.bind;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.transsion.xuanniao.account.auth.AuthTestHost;
import com.transsion.xuanniao.account.comm.widget.ErrorView;
import com.transsion.xuanniao.account.model.data.AccountRes;
import com.transsion.xuanniao.account.server.AccountServer;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.account.storage.AccountStore;

// Base of the bind/verify/password screen tests: AuthTestHost's logged-in account, with an e-mail and a password
public abstract class ServerCase {
    public static final AccountServer server = AuthTestHost.server;
    public AccountServer.Account account;

    @Before
    public void logIn() {
        account = AuthTestHost.login().account;
        account.profile.addProperty("email", "ada@example.com");
        AccountRes res = AccountStore.Holder.INSTANCE.getAccount();
        res.email = "ada@example.com";
        res.existPassword = true;
        AccountStore.Holder.INSTANCE.saveAccount(res);
    }

    // Runs the main looper until the server's answers have been handled
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    // Clicks as a user would: the app drops clicks that come within a second of the last one
    public static void click(View v) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        v.performClick();
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    // The screen that `from` opened last
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).peekNextStartedActivity();
        return start((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    // Hands the result of `child` back to `parent` and returns it
    public static void back(Activity parent, Activity child) {
        Intent started = shadowOf(parent).getNextStartedActivity();
        shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    // Waits for a code the server sent to target and returns it
    public static String code(String target) {
        await(() -> server.lastCode(target) != null);
        return server.lastCode(target);
    }

    public static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    // Presses a button of the last dialog; its listener runs from the main looper
    public static void press(int which) {
        dialog().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String message() {
        return String.valueOf(shadowOf(dialog()).getMessage());
    }

    public static String error(ErrorView v) {
        return v.getVisibility() == View.VISIBLE ? v.errorText.getText().toString() : "";
    }
}
