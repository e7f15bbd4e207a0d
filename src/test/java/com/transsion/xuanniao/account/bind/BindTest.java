/*
 * Robolectric tests for the phone, e-mail and third-party bind screens, run on ServerCase's
 * logged-in account against the test server. Each test opens a manage or list screen and follows
 * the intent it starts into the next screen with next(). It fills captcha and code fields from
 * what the server issued, waits on activity state with await, and hands results back with back()
 * or receiveResult. Outcomes are checked in the server's account record and, for phone and e-mail,
 * in the cached AccountStore account as well.
 */
package com.transsion.xuanniao.account.bind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.bind.email.view.BindingEmailActivity;
import com.transsion.xuanniao.account.bind.email.view.ManageEmailActivity;
import com.transsion.xuanniao.account.bind.phone.view.BindingPhoneActivity;
import com.transsion.xuanniao.account.bind.phone.view.ManagePhoneActivity;
import com.transsion.xuanniao.account.bind.third.view.TripartiteListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import app.account.storage.AccountStore;

@RunWith(RobolectricTestRunner.class)
public class BindTest extends ServerCase {

    // Phone: captcha, SMS code, bind; a wrong code first keeps the error up while only the phone is edited
    @Test
    public void bindsPhone() throws Exception {
        Activity manage = open(ManagePhoneActivity.class, new Intent().putExtra("accountId", "user1"));
        click(manage.findViewById(R.id.bindBtn));
        BindingPhoneActivity bind = next(manage);
        // The presenter fetches a captcha ticket when the screen opens, so the captcha field is
        // filled only once the ticket has arrived.
        await(() -> bind.presenter.captchaTicket != null);
        bind.phoneInput.setText("13812345678");
        bind.captchaInput.setText(server.lastCaptcha());
        // Tapping the get-code view sends the code request; code() then waits until the server
        // holds a code for that phone.
        click(bind.smsCodeInput.getCodeView);
        String code = code(bind.getPhone());
        // Picks a code that cannot match: if the server sent 000000, 111111 is typed, otherwise
        // 000000.
        bind.smsCodeInput.setText("000000".equals(code) ? "111111" : "000000");
        click(bind.findViewById(R.id.bindBtn));
        // error() reads "" while the view is hidden, so this waits until the failed bind makes the
        // error visible.
        await(() -> !error(bind.errorView).isEmpty());
        assertEquals(bind.getString(R.string.xn_code_error), error(bind.errorView));
        bind.smsCodeInput.setText(code);
        click(bind.findViewById(R.id.bindBtn));
        // The screen finishes only after a successful bind.
        await(bind::isFinishing);
        // The manage screen gets the bind screen's result code and intent, which is what refreshes
        // it.
        back(manage, bind);
        assertEquals(bind.getPhone(), account.get("phone"));
        assertEquals(bind.getPhone(), AccountStore.Holder.INSTANCE.getAccount().phone);
        // The manage screen must now show the bound number.
        assertTrue(((TextView) manage.findViewById(R.id.phone)).isShown());
    }

    // E-mail: a suggestion picked under the field, then the code and the bind
    @Test
    public void bindsEmail() throws Exception {
        Activity manage = open(ManageEmailActivity.class, new Intent().putExtra("email", "ada@example.com"));
        click(manage.findViewById(R.id.changeBtn));
        BindingEmailActivity bind = next(manage);
        // Focus comes first, and the text is appended one character at a time so every change
        // reaches the field's suggestion logic.
        bind.emailInput.edit.requestFocus();
        for (char c : "bob@gm".toCharArray()) bind.emailInput.edit.append(String.valueOf(c));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the popup shows after a delay
        await(bind.emailInput::isAssociationShowing);
        ListView list = bind.emailInput.popup.getContentView().findViewById(R.id.listView);
        list.performItemClick(null, 0, 0);
        assertEquals("bob@gmail.com", bind.getEmail());
        await(() -> bind.presenter.captchaTicket != null);
        bind.captchaInput.setText(server.lastCaptcha());
        click(bind.smsCodeInput.getCodeView);
        // For e-mail the code is sent to the address, so code() looks it up by the address.
        bind.smsCodeInput.setText(code("bob@gmail.com"));
        click(bind.findViewById(R.id.bindBtn));
        await(bind::isFinishing);
        back(manage, bind);
        assertEquals("bob@gmail.com", account.get("email"));
        assertEquals("bob@gmail.com", AccountStore.Holder.INSTANCE.getAccount().email);
    }

    // Code limits: 400408 is the day limit, 400409 the month limit
    @Test
    public void showsCodeLimits() {
        BindingEmailActivity bind = open(BindingEmailActivity.class, new Intent());
        await(() -> bind.presenter.captchaTicket != null);
        bind.emailInput.setText("bob@example.com");
        bind.captchaInput.setText(server.lastCaptcha());
        // A day limit of 0 makes the server refuse the next code request, which the screen reports
        // in a dialog.
        server.dayLimit = 0;
        click(bind.smsCodeInput.getCodeView);
        await(() -> dialog() != null);
        assertEquals(bind.getString(R.string.xn_limit_day), message());
        // The day limit is raised again so the second request gets past it and fails on the month
        // limit.
        server.dayLimit = 10;
        server.monthLimit = 0;
        click(bind.smsCodeInput.getCodeView);
        // This waits on the message text, because a dialog from the first request already exists.
        await(() -> message().equals(bind.getString(R.string.xn_limit_month)));
    }

    // Google bound through its sign-in screen, then unbound
    @Test
    public void bindsAndUnbindsGoogle() {
        // With havePhoneOrEmail true, tapping a row leads to a confirm dialog, not to the bind
        // offer checked in the last test.
        TripartiteListActivity list = open(TripartiteListActivity.class,
                new Intent().putExtra("havePhoneOrEmail", true).putExtra("accountId", "user1"));
        TextView google = list.findViewById(R.id.googleStatus);
        // Waits for the status loaded from the server before any click.
        await(() -> list.getString(R.string.xn_unbind).equals(google.getText().toString()));
        click(list.findViewById(R.id.googleL));
        // Confirming starts the sign-in screen, whose intent is read next.
        press(AlertDialog.BUTTON_POSITIVE);
        Intent signIn = shadowOf(list).getNextStartedActivity();
        // Answering with an id_token stands for a successful Google sign-in; the token is sent to
        // the server.
        shadowOf(list).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("id_token", "g-token"));
        await(() -> list.getString(R.string.xn_bound_to, "user1").equals(google.getText().toString()));
        // In these tests the server keeps Google under key 2 and Facebook under key 1 of thirds.
        assertEquals("g-token", account.thirds.get(2));
        click(list.findViewById(R.id.googleL));
        press(AlertDialog.BUTTON_POSITIVE);
        await(() -> list.getString(R.string.xn_unbind).equals(google.getText().toString()));
        // Confirming on a bound row unbinds it, which empties the server's thirds.
        assertTrue(account.thirds.isEmpty());
    }

    // Facebook bound through its login screen, whose token comes back in the activity result
    @Test
    public void bindsFacebook() {
        // Starts the test with no current Facebook token.
        com.facebook.AccessToken.current = null;
        TripartiteListActivity list = open(TripartiteListActivity.class,
                new Intent().putExtra("havePhoneOrEmail", true).putExtra("accountId", "user1"));
        TextView facebook = list.findViewById(R.id.facebookStatus);
        await(() -> list.getString(R.string.xn_unbind).equals(facebook.getText().toString()));
        click(list.findViewById(R.id.facebookL));
        press(AlertDialog.BUTTON_POSITIVE);
        Intent login = shadowOf(list).getNextStartedActivity();
        // The token comes back under the "token" extra, not "id_token" as with Google.
        shadowOf(list).receiveResult(login, Activity.RESULT_OK, new Intent().putExtra("token", "fb-token"));
        await(() -> list.getString(R.string.xn_bound_to, "user1").equals(facebook.getText().toString()));
        assertEquals("fb-token", account.thirds.get(1));
    }

    // With neither phone nor e-mail, unbinding first offers to bind one: the e-mail button opens the e-mail screen;
    // left without binding, the offer comes again
    @Test
    public void offersEmailBeforeUnbinding() {
        // Google is bound on the server before the screen opens, and the intent carries no
        // havePhoneOrEmail.
        account.thirds.put(2, "g-token");
        TripartiteListActivity list = open(TripartiteListActivity.class, new Intent().putExtra("accountId", "user1"));
        // Waits until the presenter has loaded the Google binding; the click before that would hit
        // an unbound row.
        await(list.bindPresenter::hasGoogleBound);
        click(list.findViewById(R.id.googleL));
        dialog().findViewById(R.id.bindingEmail).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(ManageEmailActivity.class.getName(), intent.getComponent().getClassName());
        // The e-mail screen receives the account's address set by ServerCase's login.
        assertEquals("ada@example.com", intent.getStringExtra("email"));
        // A cancelled result with no data means nothing was bound, so the next tap must show the
        // offer again.
        shadowOf(list).receiveResult(intent, Activity.RESULT_CANCELED, null);
        click(list.findViewById(R.id.googleL));
        assertNotNull(dialog().findViewById(R.id.bindingEmail));
    }
}
