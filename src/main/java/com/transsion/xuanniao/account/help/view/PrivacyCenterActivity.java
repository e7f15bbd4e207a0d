/*
 * Privacy center screen with links to the privacy policy and the user agreement. Each tap reports
 * an event, then looks up a URL for the language in R.string.xn_language through
 * PrivacyAgreementMap. If a URL is found, WebViewActivity opens at once; if not, PrivacyPresenter
 * loads it and calls onPrivacyLoaded with the requested type. The presenter's view is set in
 * onCreate and cleared in onDestroy.
 */
package com.transsion.xuanniao.account.help.view;

import app.account.popup.DebouncedClickListener;
import app.account.presenter.PrivacyPresenter;
import app.account.presenter.PrivacyView;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.account.model.data.PolicyRes;
import com.transsion.xuanniao.account.model.data.PrivacyAgreementMap;

import tech.palm.lib.athena.AthenaImpl;

/**
 * 隐私中心
 */
public class PrivacyCenterActivity extends BaseActivity implements PrivacyView {

    public PrivacyPresenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xn_activity_privacy_center);
        presenter = new PrivacyPresenter();
        // The presenter reports back through this view, which onDestroy clears.
        presenter.view = this;
        getActionBar().setTitle(getString(R.string.xn_privacy_center));
        getActionBar().setDisplayHomeAsUpEnabled(true);

        PolicyClickListener listener = new PolicyClickListener();
        findViewById(R.id.privacyPolicyL).setOnClickListener(listener);
        findViewById(R.id.userAgreementL).setOnClickListener(listener);

        // 隐私中心页展示
        AthenaImpl.getInstance(this).privacyCenterShow();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.view = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrivacyLoaded(PolicyRes res, String type) {
        Intent intent = new Intent(this, WebViewActivity.class);
        // Only the exact string usage selects the agreement; any other type, including Policy,
        // opens the privacy URL.
        if ("usage".equals(type)) {
            intent.putExtra("title", R.string.xn_user_agreement);
            intent.putExtra("url", res.usageUrl);
        } else {
            intent.putExtra("title", R.string.xn_privacy_policy);
            intent.putExtra("url", res.privacyUrl);
        }
        startActivity(intent);
    }

    @Override
    public Context getContext() {
        return this;
    }

    public class PolicyClickListener extends DebouncedClickListener {

        private final PrivacyCenterActivity activity = PrivacyCenterActivity.this;

        @Override
        public void onDebouncedClick(View v) {
            if (v.getId() == R.id.privacyPolicyL) {
                // 隐私政策
                AthenaImpl.getInstance(activity).pcPrivacyPolicyCl();
                // Stays empty if resources are unavailable, and that empty key is still passed to
                // the lookup.
                String lang = "";
                Resources resources = activity.getResources();
                if (resources != null) {
                    lang = resources.getString(R.string.xn_language);
                }

                String privacy = PrivacyAgreementMap.getPrivacyUrl(lang);
                // With no local URL, the presenter fetches one and onPrivacyLoaded opens it with
                // the Policy type.
                if (TextUtils.isEmpty(privacy)) {
                    presenter.loadPrivacy("Policy");
                } else {
                    Intent intent = new Intent(activity, WebViewActivity.class);
                    intent.putExtra("title", R.string.xn_privacy_policy);
                    intent.putExtra("url", privacy);
                    activity.startActivity(intent);
                }
            } else if (v.getId() == R.id.userAgreementL) {
                // 用户协议
                AthenaImpl.getInstance(activity).pcUserAgreementCl();
                String lang = "";
                Resources resources = activity.getResources();
                if (resources != null) {
                    lang = resources.getString(R.string.xn_language);
                }

                // Same lookup as for the policy but for the agreement; a miss asks the presenter
                // with type usage.
                String agreement = PrivacyAgreementMap.getAgreementUrl(lang);
                if (TextUtils.isEmpty(agreement)) {
                    presenter.loadPrivacy("usage");
                } else {
                    Intent intent = new Intent(activity, WebViewActivity.class);
                    intent.putExtra("title", R.string.xn_user_agreement);
                    intent.putExtra("url", agreement);
                    activity.startActivity(intent);
                }
            }
        }
    }

}
