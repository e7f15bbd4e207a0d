/*
 * Robolectric tests for the address list and editor, run against SafeTests' server after a fresh
 * login. list() seeds server addresses and opens MyAddressActivity, and editor() builds
 * EditAddressActivity from the intent the list started for result. Each test fills or changes the
 * form, saves through the menu and answers the list with OK so it reloads. It then checks the
 * server's user.addresses, the list's presenter and adapter, and the result the list returns.
 */
package com.transsion.xuanniao.account.center.view;

import static android.app.Activity.RESULT_OK;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.transsion.xuanniao.account.center.view.SafeTests.answer;
import static com.transsion.xuanniao.account.center.view.SafeTests.await;
import static com.transsion.xuanniao.account.center.view.SafeTests.click;
import static com.transsion.xuanniao.account.center.view.SafeTests.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.login.view.CountrySelectActivity;
import com.transsion.xuanniao.account.model.data.AddressesListRes.Address;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;

import app.account.popup.LabelPopupWindow;

@RunWith(RobolectricTestRunner.class)
public class AddressesTest {

    @Before
    public void signIn() {
        // Each test starts from a fresh account with no addresses, because list() appends to
        // user.addresses.
        SafeTests.user = SafeTests.login("86-13812345678", null, "secret1");
    }

    /**
     * Seeds `seeded` addresses with ids a0, a1, and so on, all with the same fields, before the
     * screen loads.
     */
    MyAddressActivity list(int seeded) {
        for (int i = 0; i < seeded; i++) {
            Address a = new Address();
            a.id = "a" + i;
            a.userName = "Dan";
            a.phone = "254-712345678";
            a.country = "Kenya";
            a.address = "2 Side Rd";
            user.addresses.add((JsonObject) new Gson().toJsonTree(a));
        }
        MyAddressActivity list = Robolectric.buildActivity(MyAddressActivity.class).setup().get();
        // addresses stays null until the first load from the server ends, so tests may touch the
        // list only after this.
        await(() -> list.presenter.addresses != null);
        return list;
    }

    EditAddressActivity editor(MyAddressActivity list) {
        // Peeking leaves the started intent queued, so answer() can later hand the editor's result
        // back to the list.
        return Robolectric.buildActivity(EditAddressActivity.class,
                shadowOf(list).peekNextStartedActivityForResult().intent).setup().get();
    }

    // Add with the contact picker, region, label and default flag; the list and personal info get it
    @Test
    public void addsAnAddress() {
        TestContacts.install();
        MyAddressActivity list = list(0);
        // With no addresses the empty layout is shown.
        assertEquals(View.VISIBLE, list.emptyLayout.getVisibility());
        click(list, R.id.addAddress);
        EditAddressActivity e = editor(list);
        click(e.contactInput.findViewById(R.id.logo));
        // The contact picker fills the name and phone from TestContacts' row.
        answer(e, Intent.ACTION_PICK, RESULT_OK, new Intent().setData(TestContacts.PHONE_ROW));
        click(e, R.id.regionL);
        // The region comes back as key_name and key_cc; 254 is saved as countryCode, while the
        // phone keeps the contact's 86 prefix.
        answer(e, CountrySelectActivity.class, RESULT_OK, new Intent().putExtra("key_name", "Kenya").putExtra("key_cc", "254"));
        click(e, R.id.labelL);
        // The label popup is shown only after the looper runs, so item 2 can be clicked after this
        // idle.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        ((ListView) e.labelPopup.getContentView()).performItemClick(null, 2, 2);
        e.addressDetailInput.setText("1 Main St");
        ((Switch) e.findViewById(R.id.defaultSwitch)).setChecked(true);
        shadowOf(e).clickMenuItem(R.id.save);
        await(e::isFinishing);
        JsonObject saved = user.addresses.get(0);
        assertEquals("Carol", saved.get("userName").getAsString());
        assertEquals("86-13900002222", saved.get("phone").getAsString());
        assertEquals("254", saved.get("countryCode").getAsString());
        // The saved label is the same index, 2, of LabelPopupWindow's labels as the clicked row.
        assertEquals(LabelPopupWindow.getLabels(e)[2], saved.get("label").getAsString());
        assertTrue(saved.get("defaultFlag").getAsBoolean());

        // Answering OK makes the list reload, so its adapter then holds the new address.
        answer(list, EditAddressActivity.class, RESULT_OK, null);
        await(() -> list.adapter != null && list.adapter.getCount() == 1);
        list.onBackPressed();
        // Leaving the list returns every address as a serializable ArrayList in "addresses".
        ArrayList<?> back = (ArrayList<?>) shadowOf(list).getResultIntent().getSerializableExtra("addresses");
        assertEquals("1 Main St", ((Address) back.get(0)).address);
    }

    // Edit (sent again after a token refresh, as an update), copy and delete, each shown in the list
    @Test
    public void editsCopiesAndDeletesAnAddress() {
        MyAddressActivity list = list(1);
        // The row view is built straight from the adapter, to reach its edit button.
        View row = list.adapter.getView(0, null, list.addressListView);
        row.findViewById(R.id.edit).performClick();
        EditAddressActivity e = editor(list);
        // The token expires before the save, so the save must refresh and send the change again.
        SafeTests.server.expireTokens(false);
        e.contactInput.setText("Daniel");
        shadowOf(e).clickMenuItem(R.id.save);
        await(e::isFinishing);
        // Still one address: the save went out as an update, not as a new address.
        assertEquals(1, user.addresses.size());
        answer(list, EditAddressActivity.class, RESULT_OK, null);
        await(() -> "Daniel".equals(list.presenter.addresses.get(0).userName));

        // A long press opens a menu dialog: item 0 copies the address, item 1 deletes it after a
        // confirm.
        list.addressListView.getOnItemLongClickListener().onItemLongClick(list.addressListView, row, 0, 0);
        ((ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).performItemClick(null, 0, 0);
        ClipboardManager clip = (ClipboardManager) list.getSystemService(Context.CLIPBOARD_SERVICE);
        // The text copied is the address line, not the name or phone.
        assertEquals("2 Side Rd", clip.getPrimaryClip().getItemAt(0).getText().toString());
        list.addressListView.getOnItemLongClickListener().onItemLongClick(list.addressListView, row, 0, 0);
        ((ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).performItemClick(null, 1, 1);
        SafeTests.press(BUTTON_POSITIVE);
        await(() -> list.presenter.addresses.isEmpty());
        assertTrue(user.addresses.isEmpty());
        assertEquals(View.VISIBLE, list.emptyLayout.getVisibility());
    }

    // No sixth address; an incomplete form shows its errors and sends nothing
    @Test
    public void refusesASixthOrIncompleteAddress() {
        // Five seeded addresses disable the add button.
        assertFalse(list(5).addAddressButton.isEnabled());
        // Without an intent the editor opens on an empty form.
        EditAddressActivity e = Robolectric.buildActivity(EditAddressActivity.class).setup().get();
        shadowOf(e).clickMenuItem(R.id.save);
        assertEquals(View.VISIBLE, e.contactError.getVisibility());
        assertEquals(View.VISIBLE, e.regionError.getVisibility());
        // Since the form failed its checks, the server received nothing at /app/address/new.
        assertNull(SafeTests.server.received("/app/address/new"));
    }
}
