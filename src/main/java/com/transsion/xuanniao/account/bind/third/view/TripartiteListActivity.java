/*
 * Shows the screen for binding or unbinding the Facebook and Google sign-ins linked to an account.
 * onCreate builds a ThirdBindPresenter, fills it from the launching intent and asks it to load the
 * list. The presenter reports back through ThirdBindView: refreshThirdList redraws both status
 * rows and showAlreadyBound shows a refusal dialog. Tapping a row opens either an authorization
 * dialog or the unbind flow. Results from Google sign-in and from phone or email binding come back
 * through onActivityResult. The presenter's listChanged flag decides whether the screen closes
 * with RESULT_OK.
 */
package com.transsion.xuanniao.account.bind.third.view;

import account.bind.third.listener.BindClickListener;
import account.bind.third.listener.DismissClickListener;
import account.bind.third.listener.EmailBindClickListener;
import account.bind.third.listener.GoogleSignInClickListener;
import account.bind.third.listener.PhoneBindClickListener;
import account.bind.third.listener.UnbindClickListener;
import account.bind.third.mvp.ThirdBindPresenter;
import account.bind.third.mvp.ThirdBindView;
import app.account.popup.DebouncedClickListener;
import app.login.country.FacebookLoginHelper;
import app.login.country.GoogleLoginHelper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.transsion.widgetslib.dialog.PromptDialog;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.account.model.data.ThirdBindReq;

import tech.palm.lib.athena.AthenaImpl;

public class TripartiteListActivity extends BaseActivity implements ThirdBindView {
    /**
     * Request codes that onActivityResult compares against; a RESULT_OK on either one marks the
     * account as having contact info.
     */
    public int phoneRequestCode = 1001;
    public int emailRequestCode = 1002;
    public ThirdBindPresenter bindPresenter;
    public GoogleLoginHelper googleHelper;
    public FacebookLoginHelper facebookHelper;

    /**
     * Unbinding goes straight to a confirm dialog only when the account already has a phone or
     * email. Otherwise a safety note offers to bind a phone or email first, or to dismiss.
     * signType is passed on to UnbindClickListener: the row listener below passes 1 for Facebook
     * and 2 for Google. brand fills the placeholders in the title and message.
     */
    public static void showUnbindDialog(TripartiteListActivity activity, int signType, String brand) {
        if (activity.bindPresenter.havePhoneOrEmail) {
            new PromptDialog.Builder(activity, R.style.dialog_soft_input)
                    .setTitle(activity.getFormattedString(R.string.xn_unbound_title, brand))
                    .setMessage(activity.getFormattedString(R.string.xn_unbound_msg, brand))
                    .setPositiveButton(activity.getString(R.string.xn_unbound_go), new UnbindClickListener(activity, signType))
                    .setNegativeButton(activity.getString(R.string.xn_unbound_not_now), null)
                    .show();
        } else {
            // Logged only on the branch with no phone or email, just before the safety-note dialog
            // appears.
            AthenaImpl.getInstance(activity).bindNotiShow("ULT");
            PromptDialog dialog = new PromptDialog.Builder(activity, R.style.dialog_soft_input)
                    .setTitle(activity.getString(R.string.xn_safe_note))
                    .setView(R.layout.xn_unbundling_dialog)
                    .show();
            // The three buttons belong to the custom dialog layout, so they can be looked up only
            // after show() returns the dialog. Each listener gets the dialog so it can close it.
            dialog.findViewById(R.id.bindingPhone).setOnClickListener(new PhoneBindClickListener(activity, dialog));
            dialog.findViewById(R.id.bindingEmail).setOnClickListener(new EmailBindClickListener(activity, dialog));
            dialog.findViewById(R.id.unboundNow).setOnClickListener(new DismissClickListener(activity, dialog));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xn_activity_tripartite_list);
        // Links the presenter to this view and copies the intent extras into it. When the
        // havePhoneOrEmail extra is absent it defaults to false, which sends unbind taps to the
        // safety-note branch of showUnbindDialog.
        bindPresenter = new ThirdBindPresenter();
        bindPresenter.view = this;
        bindPresenter.accountId = getIntent().getStringExtra("accountId");
        bindPresenter.havePhoneOrEmail = getIntent().getBooleanExtra("havePhoneOrEmail", false);
        bindPresenter.loadTripartiteList();
        getActionBar().setTitle(getString(R.string.xn_bind_third));
        getActionBar().setDisplayHomeAsUpEnabled(true);
        // These helpers must exist before any activity result arrives, because onActivityResult
        // reads facebookHelper on every call.
        googleHelper = new GoogleLoginHelper();
        facebookHelper = new FacebookLoginHelper();
        // Both rows use the same listener class; onDebouncedClick tells them apart by view id.
        findViewById(R.id.facebookL).setOnClickListener(new ThirdPartyClickListener());
        findViewById(R.id.googleL).setOnClickListener(new ThirdPartyClickListener());

        AthenaImpl.getInstance(this).thirdPartyAccountShow();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up navigation sets RESULT_OK only when a binding changed on this screen, as
            // onBackPressed does. Otherwise the caller gets the default canceled result.
            if (bindPresenter.listChanged) {
                setResult(RESULT_OK);
            }
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // to receive events from Facebook login
        if (facebookHelper.loggingIn && facebookHelper.callbackManager != null) {
            facebookHelper.callbackManager.onActivityResult(requestCode, resultCode, data);
        }
        // to receive events from Google login
        if (requestCode == 9001) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount account = task.getResult(ApiException.class);
                ThirdBindReq req = new ThirdBindReq();
                req.thirdType = 2;
                req.token = account.getIdToken();
                bindPresenter.bindThird(req);
            } catch (ApiException e) {
                int errCode = e.getStatusCode();
            }
        } else if (requestCode == phoneRequestCode && resultCode == RESULT_OK) {
            // An OK return from phone or email binding sets havePhoneOrEmail, so a later unbind
            // tap goes straight to the confirm dialog. It also sets listChanged, so leaving the
            // screen reports RESULT_OK.
            bindPresenter.havePhoneOrEmail = true;
            bindPresenter.listChanged = true;
        } else if (requestCode == emailRequestCode && resultCode == RESULT_OK) {
            bindPresenter.havePhoneOrEmail = true;
            bindPresenter.listChanged = true;
        }
    }

    @Override
    public void onBackPressed() {
        if (bindPresenter.listChanged) {
            setResult(RESULT_OK);
        }
        super.onBackPressed();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @SuppressLint("StringFormatInvalid")
    @Override
    public void refreshThirdList() {
        // When the presenter reports a binding, the row shows the bound text formatted with the
        // presenter's accountId; otherwise it shows the unbound label. The Google row below
        // follows the same rule.
        TextView facebook = findViewById(R.id.facebookStatus);
        if(bindPresenter.hasFacebookBound()) {
            facebook.setText(getFormattedString(R.string.xn_bound_to, bindPresenter.accountId));
        } else {
            facebook.setText(getString(R.string.xn_unbind));
        }
        TextView google = findViewById(R.id.googleStatus);
        if(bindPresenter.hasGoogleBound()) {
            google.setText(getFormattedString(R.string.xn_bound_to, bindPresenter.accountId));
        } else {
            google.setText(getString(R.string.xn_unbind));
        }
    }

    @SuppressLint("StringFormatInvalid")
    @Override
    public void showAlreadyBound(String boundType) {
        new PromptDialog.Builder(this, R.style.dialog_soft_input)
                .setTitle(getString(R.string.xn_cannot_bind))
                .setMessage(getFormattedString(R.string.xn_bound_note, boundType))
                .setPositiveButton(getString(R.string.xn_got_it), null)
                .show();
    }

    /**
     * One debounced handler serves both rows. For a bound service it logs 1 and opens the unbind
     * flow. For an unbound one it logs 0 and shows an authorization dialog. That dialog's open
     * button starts Facebook binding through BindClickListener, or Google sign-in through
     * GoogleSignInClickListener.
     */
    public class ThirdPartyClickListener extends DebouncedClickListener {
        public final TripartiteListActivity activity;

        {
            // The instance initializer captures the enclosing activity so the handler can reach
            // its presenter and strings.
            activity = TripartiteListActivity.this;
        }

        @Override
        public void onDebouncedClick(View v) {
            if (v.getId() == R.id.facebookL) {
                if (activity.bindPresenter.hasFacebookBound()) {
                    AthenaImpl.getInstance(activity).bindFacebookCl(1);
                    showUnbindDialog(activity, 1, activity.getString(R.string.xn_facebook_title));
                } else {
                    AthenaImpl.getInstance(activity).bindFacebookCl(0);
                    // brand fills both format arguments of the tips message.
                    String brand = activity.getString(R.string.xn_facebook_title);
                    new PromptDialog.Builder(activity, R.style.dialog_soft_input)
                            .setTitle(activity.getString(R.string.xn_binding_authorization))
                            .setMessage(activity.getFormattedString(R.string.xn_binding_third_tips, brand, brand))
                            .setPositiveButton(activity.getString(R.string.xn_open), new BindClickListener(activity))
                            .setNegativeButton(activity.getString(R.string.xn_cancel), null)
                            .show();
                }
            } else if (v.getId() == R.id.googleL) {
                if (activity.bindPresenter.hasGoogleBound()) {
                    AthenaImpl.getInstance(activity).bindGoogleCl(1);
                    showUnbindDialog(activity, 2, activity.getString(R.string.xn_google_title));
                } else {
                    AthenaImpl.getInstance(activity).bindGoogleCl(0);
                    // As in the Facebook branch, brand is given to both format arguments of the
                    // tips message.
                    String brand = activity.getString(R.string.xn_google_title);
                    new PromptDialog.Builder(activity, R.style.dialog_soft_input)
                            .setTitle(activity.getString(R.string.xn_binding_authorization))
                            .setMessage(activity.getFormattedString(R.string.xn_binding_third_tips, brand, brand))
                            .setPositiveButton(activity.getString(R.string.xn_open), new GoogleSignInClickListener(activity))
                            .setNegativeButton(activity.getString(R.string.xn_cancel), null)
                            .show();
                }
            }
        }
    }
}
