package app.nonet.web;

import static com.transsion.xuanniao.account.TestHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Looper;

import com.transsion.xuanniao.account.center.view.UserCenterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// The user center asks for the updated privacy policy: accept records it, deny logs out
@RunWith(RobolectricTestRunner.class)
public class PolicyPresenterTest {
    SharedPreferences prefs;

    UserCenterActivity center() throws Exception {
        login();
        server.config(15, "privacyVersion", "2", "userAgreementVersion", "2");
        prefs = app().getSharedPreferences("AccountPrefs", 0);
        prefs.edit().putString("privacy_version", "1").putString("user_agreement_version", "1").commit();
        UserCenterActivity center = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        await(() -> center.privacyPresenter != null && center.privacyPresenter.dialog != null);
        return center;
    }

    @Test
    public void acceptRecordsTheNewVersions() throws Exception {
        UserCenterActivity center = center();
        center.privacyPresenter.dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2", prefs.getString("privacy_version", null));
        assertEquals("2", prefs.getString("user_agreement_version", null));
        assertTrue(prefs.getBoolean("is_logged_in", false));
    }

    @Test
    public void denyLogsOut() throws Exception {
        UserCenterActivity center = center();
        center.privacyPresenter.dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        await(() -> !prefs.getBoolean("is_logged_in", false));
        assertFalse(prefs.getBoolean("is_logged_in", true));
        assertNotNull(server.received("/sdk/login/logout"));
        assertEquals("1", prefs.getString("privacy_version", null));
    }
}
