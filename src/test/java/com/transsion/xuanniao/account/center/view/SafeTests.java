package com.transsion.xuanniao.account.center.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.transsion.xuanniao.account.TestHost;
import com.transsion.xuanniao.account.server.AccountServer;

import org.robolectric.shadows.ShadowActivity;

// Set-up shared by the security-center, address, contact and clear-data tests: the account logged in by TestHost.
public class SafeTests extends TestHost {
    public static AccountServer.Account user;

    // Clicks after the debounce interval
    public static void click(Activity activity, int id) {
        click(activity.findViewById(id));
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
