package com.transsion.xuanniao.account.bind;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.transsion.xuanniao.account.TestHost;
import com.transsion.xuanniao.account.comm.widget.ErrorView;
import com.transsion.xuanniao.account.server.AccountServer;

import org.junit.Before;
import org.robolectric.shadows.ShadowAlertDialog;

// Base of the bind/verify/password screen tests: TestHost's logged-in account, with an e-mail and a password
public abstract class ServerCase extends TestHost {
    public AccountServer.Account account;

    @Before
    public void logIn() {
        account = login("86-13800000001", "ada@example.com", "secret1");
    }

    // The screen that `from` opened last
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).peekNextStartedActivity();
        return open((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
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

    public static String message() {
        return String.valueOf(shadowOf(dialog()).getMessage());
    }

    public static String error(ErrorView v) {
        return v.getVisibility() == View.VISIBLE ? v.errorText.getText().toString() : "";
    }
}
