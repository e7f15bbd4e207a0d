/*
 * Robolectric tests that drive the help center, quick-understand and privacy center screens by
 * tapping their rows, then check the intents those taps start and the WebViewActivity those
 * intents open. The open helper first asserts that an intent targets WebViewActivity and then
 * builds that activity from it, so a test can read the page's loaded URL, title and WebView
 * settings. The quick-understand test reuses one intent for two fresh screens, flipping the
 * is_logged_in preference between them. The last test turns the network off through TestHost
 * before the page is set up and back on before retrying.
 */
package com.transsion.xuanniao.account.help.view;

import static com.transsion.xuanniao.account.TestHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebSettings;
import android.widget.TextView;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.center.view.UserCenterActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;


// Help center (FAQ, quick understand), privacy center and the policy page with its no-network page
@RunWith(RobolectricTestRunner.class)
public class HelpPagesTest {

    @Before
    public void setUp() {
        // Each test starts from TestHost's login(), so screens are built signed in unless a test
        // rewrites is_logged_in itself.
        login();
    }

    static void tap(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    static WebViewActivity open(Intent intent) {
        // An intent aimed at any other activity fails here, before the same intent is used to
        // build and fully set up the page.
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    @Test
    public void faqOpensTheServersFaqPage() throws Exception {
        HelpCenterActivity help = Robolectric.buildActivity(HelpCenterActivity.class).setup().get();
        tap(help, R.id.faqL);
        Intent intent = nextStarted();
        // startsWith pins only the host, path, type and language, leaving room for more query
        // parameters after language=en.
        assertTrue(intent.getStringExtra("url").startsWith(server.host() + "/page/faq?type=sdk&language=en"));
        WebViewActivity page = open(intent);
        assertEquals(intent.getStringExtra("url"), shadowOf(page.webView).getLastLoadedUrl());
        assertEquals("FAQ", page.getActionBar().getTitle().toString());
        // Besides the URL and title, the WebView must refuse mixed content and file access.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, page.webView.getSettings().getMixedContentMode());
        assertFalse(page.webView.getSettings().getAllowFileAccess());
    }

    @Test
    public void quickUnderstandLoginReturnsToTheCaller() {
        ActivityController<HelpCenterActivity> help = Robolectric.buildActivity(HelpCenterActivity.class).setup();
        tap(help.get(), R.id.quickUnderstandL);
        // The screen is started for a result, so its answer can later be handed back to the help
        // center through this intent.
        Intent intent = shadowOf(help.get()).getNextStartedActivityForResult().intent;
        // First pass logged out: tapping login only returns RESULT_OK, and the help center
        // finishes once it receives that result.
        app().getSharedPreferences("AccountPrefs", 0).edit().putBoolean("is_logged_in", false).commit();
        QuickUnderstandActivity quick = Robolectric.buildActivity(QuickUnderstandActivity.class, intent).setup().get();
        tap(quick, R.id.login);
        assertEquals(Activity.RESULT_OK, shadowOf(quick).getResultCode());
        shadowOf(help.get()).receiveResult(intent, Activity.RESULT_OK, null);
        assertTrue(help.get().isFinishing());

        // Second pass logged in: a new screen is built from the same intent, and login now starts
        // UserCenterActivity instead of returning.
        app().getSharedPreferences("AccountPrefs", 0).edit().putBoolean("is_logged_in", true).commit();
        quick = Robolectric.buildActivity(QuickUnderstandActivity.class, intent).setup().get();
        tap(quick, R.id.login);
        assertEquals(UserCenterActivity.class.getName(), shadowOf(quick).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void privacyCenterOpensThePolicyAndAgreement() {
        PrivacyCenterActivity center = Robolectric.buildActivity(PrivacyCenterActivity.class).setup().get();
        tap(center, R.id.privacyPolicyL);
        assertTrue(shadowOf(center).getNextStartedActivity().getStringExtra("url").endsWith("/en/policy.html"));
        tap(center, R.id.userAgreementL);
        // This intent goes through open, which also checks the WebViewActivity target, and the
        // page's url field is read instead of the extra.
        assertTrue(open(shadowOf(center).getNextStartedActivity()).url.endsWith("/en/terms.html"));
    }

    @Test
    public void noNetworkPageAndRetry() {
        // With the network off before setup, creating the page must attach the no-Wi-Fi view and
        // show a dialog whose urlTextView holds the requested URL.
        network(false);
        String url = server.host() + "/page/privacy";
        ActivityController<WebViewActivity> c = Robolectric.buildActivity(WebViewActivity.class,
                new Intent(app(), WebViewActivity.class).putExtra("url", url)).setup();
        WebViewActivity page = c.get();
        assertTrue(page.noWifiPage.attached);
        TextView link = ShadowDialog.getLatestDialog().findViewById(R.id.urlTextView);
        assertEquals(url, link.getText().toString());
        // Loading about:blank changes the last loaded URL, so the final check shows that the retry
        // reloaded the page and does not just see the first load.
        page.webView.loadUrl("about:blank");
        network(true);
        page.noWifiPage.findViewById(R.id.reLoading).performClick();
        assertFalse(page.noWifiPage.attached);
        assertEquals(url, shadowOf(page.webView).getLastLoadedUrl());
    }
}
