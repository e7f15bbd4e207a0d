/*
 * Lets the user choose phone or email for resetting a forgotten password. A button starts the
 * matching verify screen for a result. When that screen returns OK with data, the phone, email,
 * ticket and code are forwarded to SetPwdActivity. When SetPwdActivity returns OK, the contact
 * details go back to the caller and this screen closes. phoneNumber and email carry the state
 * between those two result steps.
 */
package com.transsion.xuanniao.account.pwd.view;

import app.account.popup.DebouncedClickListener;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.account.help.view.HelpCenterActivity;
import com.transsion.xuanniao.account.verify.view.VerifyEmailActivity;
import com.transsion.xuanniao.account.verify.view.VerifyPhoneActivity;

import tech.palm.lib.athena.AthenaImpl;

public class SelectResetMethodActivity extends BaseActivity {
    public String phoneNumber;
    public String email;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xn_activity_select_reset_method);
        // Logs the screen show event through AthenaImpl on each onCreate.
        AthenaImpl.getInstance(this).forgotPasswordShow();

        setupActionBar();

        ResetMethodClickListener listener = new ResetMethodClickListener();
        findViewById(R.id.phoneButton).setOnClickListener(listener);
        findViewById(R.id.emailButton).setOnClickListener(listener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow closes this screen without setting a result.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Request codes that tell onActivityResult which child screen returned; they only need to
     * differ from each other.
     */
    public int phoneRequestCode = 2001;
    public int emailRequestCode = 2002;
    public int setPwdRequestCode = 2003;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both verify screens return the same extras, so one branch handles either.
        if (requestCode == emailRequestCode || requestCode == phoneRequestCode) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // Stored in fields rather than locals because the later SetPwdActivity result
                // needs them after this call ends.
                phoneNumber = data.getStringExtra("phone");
                email = data.getStringExtra("email");
                String ticket = data.getStringExtra("ticket");
                String verification_code = data.getStringExtra("verification_code");

                Intent intent = new Intent(this, SetPwdActivity.class);
                // Both flags put SetPwdActivity into reset mode with the change-password title and
                // full format list; there, ticket and verification_code are read only in reset
                // mode.
                intent.putExtra("pwdChange", true);
                intent.putExtra("isReset", true);
                intent.putExtra("email", email);
                intent.putExtra("phone", phoneNumber);
                intent.putExtra("ticket", ticket);
                intent.putExtra("verification_code", verification_code);
                startActivityForResult(intent, setPwdRequestCode);
            } else if (resultCode == 1001) {
                finish();
            }
        } else if (requestCode == setPwdRequestCode) {
            // Any non-OK result from SetPwdActivity leaves this screen open so the user can pick
            // again.
            if (resultCode == Activity.RESULT_OK) {
                Intent intent = new Intent();
                if (!TextUtils.isEmpty(phoneNumber)) {
                    // Keeps only the part after the first dash: "12-345" becomes "345". "12-"
                    // splits into a single part and stays unchanged.
                    if (phoneNumber.contains("-")) {
                        String[] array = phoneNumber.split("-");
                        if (array.length > 1) {
                            phoneNumber = array[1];
                        }
                    }
                    intent.putExtra("phone", phoneNumber);
                }

                if (!TextUtils.isEmpty(email)) {
                    intent.putExtra("email", email);
                }
                // Passes RESULT_OK back with only the non-empty contact fields present.
                setResult(resultCode, intent);
                finish();
            }
        }
    }

    /**
     * Routes each button to its verify screen, started from the outer activity so the result
     * arrives in onActivityResult above.
     */
    public class ResetMethodClickListener extends DebouncedClickListener {
        private final Activity activity = SelectResetMethodActivity.this;

        @Override
        public void onDebouncedClick(View v) {
            if (v.getId() == R.id.phoneButton) {//通过手机号查找
                AthenaImpl.getInstance(activity).resetByPhoneCl();
                Intent intent = new Intent(activity, VerifyPhoneActivity.class);
                activity.startActivityForResult(intent, phoneRequestCode);
            } else if (v.getId() == R.id.emailButton) {//通过邮箱查找
                AthenaImpl.getInstance(activity).resetByEmailCl();
                Intent intent = new Intent(activity, VerifyEmailActivity.class);
                activity.startActivityForResult(intent, emailRequestCode);
            }
        }
    }

    /**
     * Replaces the default title and home icon with the custom action bar layout while keeping the
     * up arrow. The theme must provide a framework action bar, or getActionBar returns null.
     */
    public final void setupActionBar() {
        ActionBar bar = getActionBar();
        int options = ActionBar.DISPLAY_SHOW_CUSTOM;
        bar.setDisplayOptions(options, ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setCustomView(R.layout.xn_action_bar);

        TextView title = bar.getCustomView().findViewById(R.id.title);
        title.setText(getString(R.string.xn_forget_pwd_title));
        View questionImage = bar.getCustomView().findViewById(R.id.questionImage);
        // The question icon opens the help center with a plain start, so its return never reaches
        // onActivityResult.
        questionImage.setOnClickListener(view -> {
            startActivity(new Intent(this, HelpCenterActivity.class));
        });
    }

}
