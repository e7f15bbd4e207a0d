/*
 * Robolectric tests for the emergency contact screens, run against SafeTests' server after a fresh
 * login with a phone and a password. Adding picks a row from TestContacts through the phone's
 * contact picker. Changing goes from the manage screen to the bind screen, whose result is passed
 * back. Each test checks the server's record, the request body it received, or the "emergency"
 * extra in a result intent.
 */
package com.transsion.xuanniao.account.bind.contact.view;

import static android.app.Activity.RESULT_OK;
import static com.transsion.xuanniao.account.center.view.SafeTests.answer;
import static com.transsion.xuanniao.account.center.view.SafeTests.click;
import static com.transsion.xuanniao.account.center.view.SafeTests.server;
import static com.transsion.xuanniao.account.center.view.SafeTests.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.center.view.SafeTests;
import com.transsion.xuanniao.account.center.view.TestContacts;
import com.transsion.xuanniao.account.model.data.EmergencyListRes.Emergency;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EmergencyContactTest {

    @Before
    public void signIn() {
        // SafeTests.user is static and shared with the helpers, so it is set again before each
        // test to a fresh account with no contacts.
        SafeTests.user = SafeTests.login("86-13812345678", null, "secret1");
    }

    /**
     * A null emergency opens the screen for adding; a given one is edited in place.
     */
    BindingEmergencyContactActivity bind(Emergency emergency) {
        return Robolectric.buildActivity(BindingEmergencyContactActivity.class,
                new Intent().putExtra("emergency", emergency)).setup().get();
    }

    // A contact picked from the phone (country code split off, e-mail of the same person) is added
    @Test
    public void addsAContactPickedFromThePhone() {
        // The fake contacts data must be installed before the pick so the returned row can be
        // read.
        TestContacts.install();
        BindingEmergencyContactActivity a = bind(null);
        click(a.contactInput.findViewById(R.id.logo));
        // The picker's ACTION_PICK is answered with TestContacts' phone row, as the system picker
        // would.
        answer(a, Intent.ACTION_PICK, RESULT_OK, new Intent().setData(TestContacts.PHONE_ROW));
        // The country code is split off into its own view, and the e-mail comes from the same
        // contact.
        assertEquals("+86", a.phoneInput.cc.getText().toString());
        assertEquals("carol@mail.com", a.emailInput.getText());
        click(a, R.id.bindBtn);
        SafeTests.await(a::isFinishing);
        JsonObject sent = server.received("/app/contact/new");
        assertEquals("Carol", sent.get("userName").getAsString());
        // The phone is sent as code-dash-number: +86 and 13900002222 give 86-13900002222.
        assertEquals("86-13900002222", sent.get("phone").getAsString());
        Emergency back = (Emergency) shadowOf(a).getResultIntent().getSerializableExtra("emergency");
        assertEquals("86-13900002222", back.phone);
        // The server now holds exactly one contact for the user.
        assertEquals(1, SafeTests.user.contacts.size());
    }

    // The manage screen shows the contact and what the change screen returns; the change updates it by id
    @Test
    public void changesTheContact() {
        Emergency carol = new Emergency();
        carol.id = "c1";
        carol.userName = "Carol";
        carol.phone = "86-13900002222";
        // The contact is seeded on the server so the change below finds id c1 to update.
        SafeTests.user.contacts.add((JsonObject) new Gson().toJsonTree(carol));
        ManageEmergencyContactActivity m = Robolectric.buildActivity(ManageEmergencyContactActivity.class,
                new Intent().putExtra("emergency", carol)).setup().get();
        // The stored 86-13900002222 is shown as +86 13900002222.
        assertEquals("+86 13900002222", text(m, R.id.phone));
        click(m, R.id.changeBtn);
        BindingEmergencyContactActivity a = Robolectric.buildActivity(BindingEmergencyContactActivity.class,
                shadowOf(m).peekNextStartedActivityForResult().intent).setup().get();
        a.contactInput.setText("Caroline");
        click(a, R.id.bindBtn);
        SafeTests.await(a::isFinishing);
        assertEquals("Caroline", SafeTests.user.contacts.get(0).get("userName").getAsString());
        // The manage screen gets the change screen's result intent and must show the new name from
        // it.
        answer(m, BindingEmergencyContactActivity.class, RESULT_OK, shadowOf(a).getResultIntent());
        assertEquals("Caroline", text(m, R.id.name));
        m.onBackPressed();
        // Leaving the manage screen returns the contact with the same id, so the caller can
        // replace it.
        assertEquals("c1", ((Emergency) shadowOf(m).getResultIntent().getSerializableExtra("emergency")).id);
    }

    // A contact the server no longer holds: its error is shown and the screen stays
    @Test
    public void staysOnAServerError() {
        // This contact is not seeded on the server, so the update by id is refused.
        Emergency gone = new Emergency();
        gone.id = "gone";
        gone.userName = "Gone";
        gone.email = "gone@mail.com";
        BindingEmergencyContactActivity a = bind(gone);
        click(a, R.id.bindBtn);
        SafeTests.await(() -> ShadowToast.getLatestToast() != null);
        // The toast shows the server's error text.
        assertEquals("no such item gone", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
    }
}
