/*
 * Drives ClearDataActivity under Robolectric and judges the clearing only from outside. open()
 * builds and sets up the activity. sync() reads the per-category cloud sync flag from global
 * settings. Each test taps the category list and the next button, then answers the dialogs and
 * screens that follow. The checks are the flag values, the activity's result code and, in the
 * first test, the logout request recorded by the fake server.
 */
package com.transsion.xuanniao.account.center.view;

import static android.app.Activity.RESULT_OK;
import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.transsion.xuanniao.account.center.view.SafeTests.answer;
import static com.transsion.xuanniao.account.center.view.SafeTests.click;
import static com.transsion.xuanniao.account.center.view.SafeTests.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.provider.Settings;
import android.widget.ListView;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.pwd.view.VerifyPwdActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ClearDataActivityTest {

    ClearDataActivity open() {
        return Robolectric.buildActivity(ClearDataActivity.class).setup().get();
    }

    /**
     * Reads the global setting "cloud_sync_<category>", falling back to -1 when it was never
     * written: category 2 reads key "cloud_sync_2". So -1 means the activity left that category
     * alone, and 0 means it wrote the cleared state.
     */
    int sync(ClearDataActivity a, int category) {
        return Settings.Global.getInt(a.getContentResolver(), "cloud_sync_" + category, -1);
    }

    // The ticked category is kept, the others cleared after the password check, then /sdk/login/logout
    @Test
    public void clearsTheUntickedDataAndLogsOut() {
        SafeTests.user = SafeTests.login("86-13812345678", null, "secret1");
        ClearDataActivity a = open();
        ListView categories = a.findViewById(R.id.listView);
        // Two categories are listed; ticking row 0 is what keeps category 1 at -1 below while
        // category 2 is written as 0.
        assertEquals(2, categories.getAdapter().getCount());
        categories.performItemClick(null, 0, 0);
        click(a, R.id.next);
        // The password screen is started asynchronously, so the test waits until a
        // start-for-result is queued before answer() takes it.
        SafeTests.await(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
        // answer() checks that the screen is VerifyPwdActivity and returns OK to it; the "CD"
        // source extra names the flow that asked for the check.
        assertEquals("CD", answer(a, VerifyPwdActivity.class, RESULT_OK, null).getStringExtra("source"));
        SafeTests.await(a::isFinishing);
        assertEquals(RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(-1, sync(a, 1));
        assertEquals(0, sync(a, 2));
        assertNotNull(SafeTests.server.received("/sdk/login/logout"));
    }

    // A row's view reused for another row leaves the first row's tick alone
    @Test
    public void keepsTheTickWhenARowViewIsReused() {
        ClearDataActivity a = open();
        ListView categories = a.findViewById(R.id.listView);
        categories.performItemClick(null, 0, 0);
        // The view made for row 0 is passed back as the convertView for row 1, which is the reuse
        // case under test.
        a.adapter.getView(1, a.adapter.getView(0, null, categories), categories);
        // Exactly one category stays unselected, so row 0's tick survived the rebinding.
        assertEquals(1, a.adapter.getUnselectedCategories().length);
    }

    // While a sync runs the user is asked first; without password or contact the set-password prompt lets it go on
    @Test
    public void asksWhileSyncingAndWithoutPassword() {
        // An account with no phone, e-mail or password, which is the case where the set-password
        // prompt appears.
        SafeTests.user = SafeTests.login(null, null, null);
        ClearDataActivity a = open();
        ContentResolver resolver = a.getContentResolver();
        // A running sync makes the next click raise a confirmation dialog instead of going
        // straight on.
        Settings.Global.putInt(resolver, "cloud_sync_running", 1);
        click(a, R.id.next);
        SafeTests.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        press(BUTTON_NEGATIVE);
        // Declining starts no password check and keeps the activity open.
        assertNull(shadowOf(a).peekNextStartedActivityForResult());
        assertFalse(a.isFinishing());
        click(a, R.id.next);
        SafeTests.await(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The first positive answers the sync dialog and the second answers the set-password
        // prompt, after which clearing goes ahead.
        press(BUTTON_POSITIVE);
        press(BUTTON_POSITIVE);
        SafeTests.await(a::isFinishing);
        // No row was ticked, so category 1 is cleared as well.
        assertEquals(0, sync(a, 1));
        assertEquals(RESULT_OK, shadowOf(a).getResultCode());
    }
}
