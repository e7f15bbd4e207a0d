/*
 * Shows whether the account has an email bound and opens BindingEmailActivity to bind or change
 * it. It starts that activity for a result under requestCode. A RESULT_OK reply carries the new
 * email, which is written into the stored account and redrawn. When the user leaves through back
 * or up, the new email is returned to this activity's own caller, but only if it changed.
 */
package com.transsion.xuanniao.account.bind.email.view;

import app.account.storage.AccountStore;
import app.account.popup.DebouncedClickListener;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.account.model.data.AccountRes;

import tech.palm.lib.athena.AthenaImpl;

public class ManageEmailActivity extends BaseActivity {

    /**
     * This code tags the BindingEmailActivity launch, and onActivityResult matches against it.
     */
    public int requestCode = 1001;
    public String accountId;
    public String email;
    /**
     * Set only after a successful bind result. It decides whether back or up returns the new
     * email.
     */
    public boolean emailChanged = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xn_activity_manage_email);
        accountId = getIntent().getStringExtra("accountId");
        getActionBar().setTitle(getString(R.string.xn_email));
        getActionBar().setDisplayHomeAsUpEnabled(true);
        email = getIntent().getStringExtra("email");
        showBindingState(email);
    }

    @Override
    public void onResume() {
        super.onResume();
        View ph = findViewById(R.id.placeholder);
        ViewGroup.LayoutParams lp = ph.getLayoutParams();
        lp.height = getNavigationBarHeight();
        ph.setLayoutParams(lp);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {

            // The result is set before finish() so the caller receives it. If nothing changed, no
            // result is set.
            if (emailChanged) {
                Intent intent = new Intent();
                intent.putExtra("email", email);
                setResult(RESULT_OK, intent);
            }
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        if (emailChanged) {
            Intent intent = new Intent();
            intent.putExtra("email", email);
            setResult(RESULT_OK, intent);
        }
        super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignores results for other request codes, cancelled results, and results without data.
        if (requestCode == this.requestCode && resultCode == RESULT_OK && data != null) {
            emailChanged = true;
            email = data.getStringExtra("email");
            // Writes the new email into the stored account before redrawing, so other readers of
            // AccountStore see it.
            AccountRes accountRes = AccountStore.Holder.INSTANCE.getAccount();
            accountRes.email = email;
            AccountStore.Holder.INSTANCE.saveAccount(accountRes);
            showBindingState(email);
        }
    }


    @SuppressLint("StringFormatInvalid")
    public final void showBindingState(String email) {
        // An empty or null email shows the unbound group (logo, tip, bind button). Otherwise it
        // shows the bound group (title, tip, change button). Each call sets one group visible and
        // the other gone.
        int unbind = TextUtils.isEmpty(email) ? View.VISIBLE : View.GONE;
        int binding = TextUtils.isEmpty(email) ? View.GONE : View.VISIBLE;
        findViewById(R.id.emptyLogo).setVisibility(unbind);
        findViewById(R.id.unboundTips).setVisibility(unbind);
        findViewById(R.id.bindBtn).setVisibility(unbind);
        findViewById(R.id.bindBtn).setOnClickListener(new ManageBindClickListener());
        TextView title = findViewById(R.id.title);

        // The title is formatted even when the email is empty; it is simply hidden in that case.
        title.setText(getFormattedString(R.string.xn_bound, email));
        title.setVisibility(binding);
        findViewById(R.id.tips).setVisibility(binding);
        findViewById(R.id.changeBtn).setVisibility(binding);
        findViewById(R.id.changeBtn).setOnClickListener(new ManageBindClickListener());
        TextView unboundTip = findViewById(R.id.unboundTips);
        unboundTip.setText(getFormattedString(R.string.xn_unbind_tips, getString(R.string.xn_email_middle)));

        TextView bindTip = findViewById(R.id.tips);
        bindTip.setText(getFormattedString(R.string.xn_bind_tips, getString(R.string.xn_email_middle)));
    }

    public class ManageBindClickListener extends DebouncedClickListener {

        @Override
        public void onDebouncedClick(View v) {
            if (v.getId() == R.id.bindBtn || v.getId() == R.id.changeBtn) {
                // Reports the start of a bind: 1 when an email is already bound (a change), 0 when
                // binding for the first time.
                AthenaImpl.getInstance(ManageEmailActivity.this).bindStart("email", !TextUtils.isEmpty(email) ? 1 : 0);
                Intent intent = new Intent(ManageEmailActivity.this, BindingEmailActivity.class);
                intent.putExtra("accountId", accountId);
                startActivityForResult(intent, requestCode);
            }
        }
    }
}
