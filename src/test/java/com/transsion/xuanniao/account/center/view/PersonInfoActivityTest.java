/*
 * Exercises PersonInfoActivity through the CenterHost helpers, checking each change both on screen
 * and on the fake server's account a. openInfo logs in an account whose device copy is nicknamed
 * "cached", opens the screen and waits until the presenter holds the server's nickname. Text
 * fields and choices are edited through the dialog each row opens. The account-id change adds a
 * password dialog after the id dialog. The region and address rows start activities whose results
 * are fed back through the activity shadow.
 */
package com.transsion.xuanniao.account.center.view;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.transsion.xuanniao.account.center.view.CenterHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.widget.AccountIdInput;
import com.transsion.xuanniao.account.comm.widget.NickNameInput;
import com.transsion.xuanniao.account.comm.widget.PasswordInput;
import com.transsion.xuanniao.account.server.AccountServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PersonInfoActivityTest {
    /**
     * Server-side account and screen under test, set again by openInfo or by the test itself.
     */
    AccountServer.Account a;
    PersonInfoActivity pi;

    void openInfo() {
        a = login("secret1");
        pi = open(PersonInfoActivity.class, null);
        // The profile loads asynchronously; waiting for "Ada" rather than "cached" proves the
        // server's data replaced the stored copy.
        await(() -> "Ada".equals(pi.presenter.account.nickname));
    }

    String text(int id) {
        return ((TextView) pi.findViewById(id)).getText().toString();
    }

    // Types into the view of the latest dialog and confirms
    void edit(int row, int input, String value) {
        // dialog() returns the latest dialog, so this works only if the row click opens a new
        // dialog.
        click(pi.findViewById(row));
        ((EditText) dialog().findViewById(input)).setText(value);
        click(dialog().getButton(BUTTON_POSITIVE));
    }

    // Nickname, full name and signature: each saved by update-profile and shown again
    @Test
    public void editsTheTexts() {
        openInfo();
        click(pi.findViewById(R.id.nicknameL));
        ((NickNameInput) dialog().findViewById(R.id.nickNameInput)).setText("Bea");
        click(dialog().getButton(BUTTON_POSITIVE));
        await(() -> "Bea".equals(text(R.id.nickName)));
        edit(R.id.fullNameL, R.id.fullNameEdit, "Bea Lee");
        await(() -> "Bea Lee".equals(text(R.id.fullName)));
        edit(R.id.signatureL, R.id.signatureEdit, "hello");
        await(() -> "hello".equals(text(R.id.signature)));
        assertEquals("Bea", a.get("nickname"));
        assertEquals("Bea Lee", a.get("fullName"));
        assertEquals("hello", a.get("signature"));
    }

    // Sex, birthday and region
    @Test
    public void editsTheChoices() {
        openInfo();
        click(pi.findViewById(R.id.genderL));
        // Row 1 is female, which the server stores as gender "2".
        pick(1);
        click(dialog().getButton(BUTTON_POSITIVE));
        await(() -> pi.getString(R.string.xn_female).equals(text(R.id.gender)));
        click(pi.findViewById(R.id.birthdayL));
        // DatePicker months start at 0, so updateDate(1990, 4, 17) is 17 May, shown and saved as
        // "1990-05-17".
        find(dialog().getWindow().getDecorView(), DatePicker.class).updateDate(1990, 4, 17);
        click(dialog().getButton(BUTTON_POSITIVE));
        await(() -> "1990-05-17".equals(text(R.id.birthday)));
        click(pi.findViewById(R.id.regionL));
        ShadowActivity.IntentForResult region = started(pi);
        // The region screen answers with key_name, which is shown, and key_cc, which is saved as
        // countryCode "33".
        shadowOf(pi).receiveResult(region.intent, Activity.RESULT_OK, new Intent().putExtra("key_name", "France").putExtra("key_cc", "33"));
        await(() -> "France".equals(text(R.id.region)));
        assertEquals("2", a.get("gender"));
        assertEquals("1990-05-17", a.get("birthday"));
        assertEquals("33", a.get("countryCode"));
    }

    /**
     * Two dialogs in turn: the id dialog held by the activity, then the password dialog, reached
     * as the latest dialog.
     */
    void changeId(String id) {
        click(pi.findViewById(R.id.usernameL));
        ((AccountIdInput) pi.accountIdDialog.dialog.findViewById(R.id.accountIdInput)).setText(id);
        click(pi.accountIdDialog.confirmButton);
        ((PasswordInput) dialog().findViewById(R.id.passwordInput)).getEdit().setText("secret1");
        click(dialog().getButton(BUTTON_POSITIVE));
    }

    // Account id: password check, username-change, no change left
    @Test
    public void changesTheAccountId() {
        openInfo();
        changeId("newname1");
        await(() -> "newname1".equals(text(R.id.username)));
        assertEquals("newname1", a.get("username"));
        // After one change the row is dimmed to 0.4 alpha, since no further change is allowed.
        assertEquals(0.4f, pi.findViewById(R.id.usernameL).getAlpha(), 0.01);
    }

    // The password dialog hides the screen from captures from its first showing
    @Test
    public void securesThePasswordDialog() {
        openInfo();
        click(pi.findViewById(R.id.usernameL));
        ((AccountIdInput) pi.accountIdDialog.dialog.findViewById(R.id.accountIdInput)).setText("newname1");
        click(pi.accountIdDialog.confirmButton);
        // Checked right after the id is confirmed and before any password is typed, so FLAG_SECURE
        // must be set when the password dialog first shows.
        assertNotEquals(0, pi.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE);
    }

    // A name that another account holds is refused: the id dialog comes back
    @Test
    public void accountIdTaken() {
        openInfo();
        // A second server account whose username the test then tries to take.
        String taken = server.addAccount(null, "b@example.com", "x").get("username");
        changeId(taken);
        await(() -> pi.accountIdDialog.dialog.isShowing());
        assertTrue(pi.accountIdDialog.dialog.isShowing());
        assertFalse(pi.accountIdDialog.confirmButton.isEnabled());
        assertNotEquals(taken, a.get("username"));
    }

    // The addresses row opens the address list with what get-list returned
    @Test
    public void opensTheAddresses() {
        a = login("secret1");
        JsonObject home = new JsonObject();
        home.addProperty("label", "Home");
        home.addProperty("defaultFlag", true);
        // The address is added before the screen opens, so the first load already returns it.
        a.addresses.add(home);
        pi = open(PersonInfoActivity.class, null);
        await(() -> text(R.id.address).endsWith("Home"));
        click(pi.findViewById(R.id.addressL));
        ShadowActivity.IntentForResult list = started(pi);
        assertEquals(MyAddressActivity.class.getName(), list.intent.getComponent().getClassName());
        // The list screen receives the single address in its "addresses" extra.
        assertEquals(1, ((java.util.List<?>) list.intent.getSerializableExtra("addresses")).size());
    }

    // Offline: the stored account is shown, an edit asks for a network and saves nothing
    @Test
    public void noNetwork() {
        a = login("secret1");
        // The network is cut before opening, so only the device copy ("cached") can be shown.
        network(false);
        pi = open(PersonInfoActivity.class, null);
        assertEquals("cached", text(R.id.nickName));
        click(pi.findViewById(R.id.nicknameL));
        ((NickNameInput) dialog().findViewById(R.id.nickNameInput)).setText("Bea");
        click(dialog().getButton(BUTTON_POSITIVE));
        // The edit ends in a dialog titled with the no-network message.
        assertEquals(pi.getString(R.string.xn_no_net), shadowOf(dialog()).getTitle().toString());
        assertNull(server.received("/sdk/account/update-profile"));
        // The server account keeps its old nickname.
        assertEquals("Ada", a.get("nickname"));
    }
}
