/*
 * Shows whether the account has a bound phone and opens BindingPhoneActivity to bind one or change
 * it. When that screen returns a phone, the stored account is updated, the view redrawn and
 * phoneChanged set, so leaving through back or the home arrow passes the new phone on to this
 * screen's own caller. If nothing changed, no result is set on exit.
 */
package com.transsion.xuanniao.account.bind.phone.view;

import app.account.email.AccountUtils;
import app.account.popup.DebouncedClickListener;
import app.account.storage.AccountStore;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.BidiFormatter;
import android.text.TextDirectionHeuristics;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.account.model.data.AccountRes;

import tech.palm.lib.athena.AthenaImpl;

public class ManagePhoneActivity extends BaseActivity {
    public String phone;
    public String accountId;
    /**
     * Becomes true only after a successful return from BindingPhoneActivity; it decides whether an
     * exit sets a result.
     */
    public boolean phoneChanged = false;
    /**
     * Used for the startActivityForResult call in ManageClickListener and checked again in
     * onActivityResult.
     */
    public int requestCode = 1001;
    public BidiFormatter bidiFormatter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xn_activity_manage_phone);
        accountId = getIntent().getStringExtra("accountId");

        getActionBar().setTitle(getString(R.string.xn_phone_num));
        getActionBar().setDisplayHomeAsUpEnabled(true);
        // A missing extra leaves phone null, which showPhoneState treats as the unbound state.
        phone = getIntent().getStringExtra("phone");
        showPhoneState(phone);
    }

    @Override
    public void onResume() {
        super.onResume();
        View blank = findViewById(R.id.placeholder);
        ViewGroup.LayoutParams lp = blank.getLayoutParams();
        lp.height = getNavigationBarHeight();
        blank.setLayoutParams(lp);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            if (phoneChanged) {
                Intent result = new Intent();
                result.putExtra("phone", phone);
                setResult(Activity.RESULT_OK, result);
            }
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (phoneChanged) {
            Intent result = new Intent();
            result.putExtra("phone", phone);
            setResult(Activity.RESULT_OK, result);
        }
        // The result has to be set before super.onBackPressed finishes the activity, or the caller
        // would not receive it.
        super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == this.requestCode && resultCode == RESULT_OK) {
            if (data != null) {
                phoneChanged = true;
                // The string returned by the binding screen is kept as the current phone, written
                // into the stored account and saved, then the screen is redrawn.
                phone = data.getStringExtra("phone");
                AccountRes account = AccountStore.Holder.INSTANCE.getAccount();
                account.phone = phone;
                AccountStore.Holder.INSTANCE.saveAccount(account);
                showPhoneState(phone);
            }
        }
    }

    @SuppressLint("StringFormatInvalid")
    public final void showPhoneState(String phone) {
        // Exactly one of the two groups is visible: the empty logo, unbound tip and bind button
        // when the phone is null or empty, otherwise the title, number, tip and change button.
        int unboundVisibility = TextUtils.isEmpty(phone) ? View.VISIBLE : View.GONE;
        int boundVisibility = TextUtils.isEmpty(phone) ? View.GONE : View.VISIBLE;
        findViewById(R.id.emptyLogo).setVisibility(unboundVisibility);
        findViewById(R.id.unboundTips).setVisibility(unboundVisibility);
        findViewById(R.id.bindBtn).setVisibility(unboundVisibility);
        // A new listener is attached on every redraw, and both buttons lead to the same binding
        // screen.
        findViewById(R.id.bindBtn).setOnClickListener(new ManageClickListener());
        TextView tv = findViewById(R.id.title);
        bidiFormatter = BidiFormatter.getInstance();
        tv.setText(getFormattedString(R.string.xn_bound, " "));
        tv.setVisibility(boundVisibility);
        tv = findViewById(R.id.phone);
        tv.setVisibility(boundVisibility);
        // Wrapping the formatted number as left-to-right keeps its digits and separators in order
        // inside right-to-left layouts.
        tv.setText(bidiFormatter.unicodeWrap(AccountUtils.formatPhone(phone), TextDirectionHeuristics.LTR));
        findViewById(R.id.tips).setVisibility(boundVisibility);
        findViewById(R.id.changeBtn).setVisibility(boundVisibility);
        findViewById(R.id.changeBtn).setOnClickListener(new ManageClickListener());

        tv = findViewById(R.id.unboundTips);
        tv.setText(getFormattedString(R.string.xn_unbind_tips, getString(R.string.xn_phone_middle)));

        tv = findViewById(R.id.tips);
        tv.setText(getFormattedString(R.string.xn_bind_tips, getString(R.string.xn_phone_middle)));
    }

    public class ManageClickListener extends DebouncedClickListener {
        public final ManagePhoneActivity activity = ManagePhoneActivity.this;

        @Override
        public void onDebouncedClick(View v) {
            if(v.getId()==R.id.bindBtn ||v.getId()==R.id.changeBtn){
                // Tells analytics whether this is a first bind (0) or a change of an existing
                // phone (1).
                int hasPhone = TextUtils.isEmpty(activity.phone) ? 0 : 1;
                AthenaImpl.getInstance(activity).bindStart("phone", hasPhone);
                Intent intent = new Intent(activity, BindingPhoneActivity.class);
                // BindingPhoneActivity shows this account id in its tip text.
                intent.putExtra("accountId", activity.accountId);
                activity.startActivityForResult(intent, activity.requestCode);
            }

        }
    }
}
