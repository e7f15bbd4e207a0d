/*
 * Tests the consent page for a scope the account has not granted yet. consent logs in, installs a
 * caller package labelled Caller, registers a request, starts PalmAuthActivity with its id and
 * opens the activity that one starts next as the consent page. Outcomes are read from the
 * PalmAuthRequest and from the server's granted scopes, kept as "caller-app" plus a space and the
 * scope name.
 */
package com.transsion.xuanniao.account.auth.view;

import static com.transsion.xuanniao.account.TestHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.transsion.palmsdk.data.PalmAuthRequest;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.model.data.AccountRes;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;

import app.account.storage.AccountStore;

// A scope not granted yet: the consent page shows the caller and its scopes, then allow or reject
@RunWith(RobolectricTestRunner.class)
public class PalmAuthActivity2Test {

    PalmAuthRequest r;
    /**
     * A test may change this before calling consent to ask for several scopes at once, separated
     * by spaces.
     */
    String scope = "profile";

    PalmAuthActivity2 consent(String id) throws Exception {
        login();
        PackageInfo caller = new PackageInfo();
        caller.packageName = "com.example.caller";
        caller.applicationInfo = new ApplicationInfo();
        caller.applicationInfo.packageName = caller.packageName;
        caller.applicationInfo.nonLocalizedLabel = "Caller";
        // The package name matches the one TestHost.request puts in the auth parameters, so the
        // page can read the label "Caller" for its title.
        shadowOf(app().getPackageManager()).installPackage(caller);
        r = request(id, scope, false);
        Robolectric.buildActivity(PalmAuthActivity.class,
                new Intent(app(), PalmAuthActivity.class).putExtra("auth_request", id)).setup();
        // nextStarted waits for the intent PalmAuthActivity fires and reuses it to build the
        // consent page.
        return Robolectric.buildActivity(PalmAuthActivity2.class, nextStarted()).setup().get();
    }

    @Test
    public void allowGrantsTheScopeAndGivesTheCode() throws Exception {
        PalmAuthActivity2 page = consent("c1");
        assertEquals("Caller wants to use your account", ((TextView) page.findViewById(R.id.tvAppName)).getText().toString());
        assertEquals("Ada", ((TextView) page.findViewById(R.id.nickName)).getText().toString());
        assertEquals("profile", ((PalmAuthActivity2.ScopeAdapter) ((ListView) page.findViewById(R.id.listView))
                .getAdapter()).scopes.get(0).name);
        page.findViewById(R.id.btn_agree).performClick();
        // Agreeing calls the server, so the result is awaited; with reqToken false the result
        // carries an auth_code.
        await(r);
        assertTrue(new JSONObject(r.getResult().getString("token_info")).getString("auth_code").length() > 0);
        assertTrue(server.accounts.get(0).scopes.contains("caller-app profile"));
    }

    @Test
    public void rejectCancelsTheRequest() throws Exception {
        PalmAuthActivity2 page = consent("c2");
        // Rejecting needs no server answer: the request is cancelled and the page finishing right
        // after the click, with no scope granted.
        page.findViewById(R.id.btn_reject).performClick();
        assertTrue(r.isCancelled());
        assertTrue(page.isFinishing());
        assertTrue(server.accounts.get(0).scopes.isEmpty());
    }

    @Test
    public void uncheckedScopeStaysUncheckedWhenItsRowIsReused() throws Exception {
        scope = "profile email";
        PalmAuthActivity2 page = consent("c3");
        ListView list = page.findViewById(R.id.listView);
        // Rows follow the scope order, so child 1 is the email row whose box is unchecked here.
        View emailRow = list.getChildAt(1);
        emailRow.findViewById(R.id.cbChecked).performClick();
        // The reused row must take its checkbox state from the profile scope, not keep the
        // unchecked box; then profile is granted and email is not.
        list.getAdapter().getView(0, emailRow, list); // scrolled: the list hands the email row to the profile scope
        page.findViewById(R.id.btn_agree).performClick();
        await(r);
        assertTrue(server.accounts.get(0).scopes.contains("caller-app profile"));
        assertFalse(server.accounts.get(0).scopes.contains("caller-app email"));
    }

    @Test
    public void avatarPathIsNoFolder() throws Exception {
        PalmAuthActivity2 page = consent("c4");
        AccountRes a = AccountStore.Holder.INSTANCE.getAccount();
        a.avatarUrl = server.host() + "/avatar/none.png"; // not uploaded: nothing to download
        AccountStore.Holder.INSTANCE.saveAccount(a);
        ShadowBitmapFactory.setAllowInvalidImageData(false); // no avatar file, no bitmap
        // A second page opened with the same intent reads the changed avatarUrl; the avatar's path
        // under Pictures/OriPicture must not have been made into a directory.
        open(PalmAuthActivity2.class, page.getIntent());
        assertFalse(new File(page.getExternalFilesDir("Pictures"), "OriPicture/avatar/none.png").isDirectory());
    }
}
