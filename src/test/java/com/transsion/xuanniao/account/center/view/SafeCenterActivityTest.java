/*
 * Opens SafeCenterActivity with the stored account in its intent and compares the status rows with
 * AccountUtils' masked phone and e-mail. The emergency contact is added to the fake server's
 * contact list before opening and arrives asynchronously. Two rows are then followed: each opens
 * VerifyPwdActivity and then its manage screen, the test answers both through SafeTests.answer,
 * and it checks that the row refreshes.
 */
package com.transsion.xuanniao.account.center.view;

import static android.app.Activity.RESULT_OK;
import static com.transsion.xuanniao.account.center.view.SafeTests.answer;
import static com.transsion.xuanniao.account.center.view.SafeTests.click;
import static com.transsion.xuanniao.account.center.view.SafeTests.text;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.bind.contact.view.ManageEmergencyContactActivity;
import com.transsion.xuanniao.account.bind.phone.view.ManagePhoneActivity;
import com.transsion.xuanniao.account.model.data.AccountRes;
import com.transsion.xuanniao.account.model.data.EmergencyListRes.Emergency;
import com.transsion.xuanniao.account.pwd.view.VerifyPwdActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.account.email.AccountUtils;
import app.account.storage.AccountStore;

@RunWith(RobolectricTestRunner.class)
public class SafeCenterActivityTest {

    // Status rows, the emergency contact from /app/contact/list, and the rows' screens refreshing them
    @Test
    public void showsStatusAndWhatTheScreensBehindReturn() {
        SafeTests.user = SafeTests.login("86-13812345678", "ada@mail.com", "secret1");
        AccountRes account = AccountStore.Holder.INSTANCE.getAccount();
        Emergency bob = new Emergency();
        bob.id = "c1";
        bob.userName = "Bob";
        bob.phone = "86-13900001111";
        // Bob goes onto the server account as JSON, so the contact list request returns him.
        SafeTests.user.contacts.add((JsonObject) new Gson().toJsonTree(bob));
        SafeCenterActivity a = Robolectric.buildActivity(SafeCenterActivity.class,
                new Intent().putExtra("account", account)).setup().get();
        // The contact arrives after the screen opens, so the test waits for his masked phone.
        SafeTests.await(() -> text(a, R.id.emergencyContact).equals(AccountUtils.maskPhone(bob.phone)));
        assertEquals(AccountUtils.maskPhone("86-13812345678"), text(a, R.id.phone));
        assertEquals(AccountUtils.maskEmail("ada@mail.com"), text(a, R.id.email));
        // The account has a password, so the row offers to change it rather than set one.
        assertEquals(a.getString(R.string.xn_pwd_change), text(a, R.id.pwdLabel));

        click(a, R.id.emergencyContactL);
        assertEquals("BC", answer(a, VerifyPwdActivity.class, RESULT_OK, null).getStringExtra("source"));
        Emergency eve = new Emergency();
        eve.userName = "Eve";
        eve.email = "eve@mail.com";
        Intent manage = answer(a, ManageEmergencyContactActivity.class, RESULT_OK, new Intent().putExtra("emergency", eve));
        // The manage screen was started with the current contact, Bob, and answered with Eve.
        assertEquals("Bob", ((Emergency) manage.getSerializableExtra("emergency")).userName);
        // Eve has only an e-mail, so the row shows her masked e-mail.
        assertEquals(AccountUtils.maskEmail("eve@mail.com"), text(a, R.id.emergencyContact));

        click(a, R.id.phoneL);
        answer(a, VerifyPwdActivity.class, RESULT_OK, null);
        // The phone screen answers with no data, so the refreshed row must come from AccountStore;
        // the store is updated before the answer for that reason.
        account.phone = "86-13700000000";
        AccountStore.Holder.INSTANCE.saveAccount(account);
        answer(a, ManagePhoneActivity.class, RESULT_OK, null);
        assertEquals(AccountUtils.maskPhone("86-13700000000"), text(a, R.id.phone));
    }
}
