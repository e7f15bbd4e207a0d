/*
 * Help center screen with two entries: one opens the quick-introduction screen and the other loads
 * the FAQ link. The FAQ tap checks connectivity, reports an event when offline, then always asks
 * HelpPolicyPresenter for the policy data. The presenter answers through onPolicyLoaded, which
 * opens WebViewActivity with the FAQ URL. The presenter's view reference is set in onCreate and
 * cleared in onDestroy.
 */
package com.transsion.xuanniao.account.help.view;

import app.account.popup.DebouncedClickListener;
import app.account.presenter.HelpPolicyPresenter;
import app.account.presenter.PolicyView;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.account.model.data.PolicyRes;

import tech.palm.lib.athena.AthenaImpl;

/**
 * 帮助中心
 */
public class HelpCenterActivity extends BaseActivity implements PolicyView {

    public HelpPolicyPresenter helpPresenter;

    /**
     * Read from the is_oobe extra and passed on unchanged to the quick-introduction screen.
     */
    public boolean fromOobe = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xn_activity_help_center);
        fromOobe = getIntent().getBooleanExtra("is_oobe", false);
        helpPresenter = new HelpPolicyPresenter();
        // The presenter calls back through this view, which onDestroy sets back to null.
        helpPresenter.view = this;
        getActionBar().setTitle(getString(R.string.xn_help_center));
        getActionBar().setDisplayHomeAsUpEnabled(true);

        HelpClickListener listener = new HelpClickListener();
        findViewById(R.id.faqL).setOnClickListener(listener);
        findViewById(R.id.quickUnderstandL).setOnClickListener(listener);
        TextView quickUnderstand = findViewById(R.id.quickUnderstand);
        quickUnderstand.setText(getString(R.string.xn_quick_understand_app));

        // 帮助中心页展示
        AthenaImpl.getInstance(this).helpCenterShow();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        helpPresenter.view = null;
    }

    @Override
    public void onPolicyLoaded(PolicyRes res) {
        Intent intent = new Intent(this, WebViewActivity.class);
        // The title is passed as a string resource id, not as text.
        intent.putExtra("title", R.string.xn_faq);
        intent.putExtra("isFAQ", true);
        intent.putExtra("url", res.faqUrl);
        startActivity(intent);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up navigation only closes this screen; the super call still runs afterwards.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 matches the quick-introduction launch, so a RESULT_OK from it also closes
        // the help center.
        if (requestCode == 0
                && resultCode == RESULT_OK) {
            finish();
        }
    }

    public class HelpClickListener extends DebouncedClickListener {

        private final HelpCenterActivity activity = HelpCenterActivity.this;

        @Override
        public void onDebouncedClick(View v) {
            if (v.getId() == R.id.quickUnderstandL) {
                Intent intent = new Intent(activity, QuickUnderstandActivity.class);
                intent.putExtra("is_oobe", fromOobe);
                intent.putExtra("source", "HC");
                // Started for a result so that onActivityResult can react when it returns.
                activity.startActivityForResult(intent, 0);
            } else if (v.getId() == R.id.faqL) {
                AthenaImpl.getInstance(activity).hcNormalQuesCl();

                //当前是否有网络
                boolean connected = false;
                ConnectivityManager manager = (ConnectivityManager) activity.getApplicationContext()
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                if (manager != null) {
                    try {
                        // From API 23 the active network's transports are checked: Wi-Fi,
                        // cellular, VPN or Ethernet count as connected.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            Network network = manager.getActiveNetwork();
                            if (network != null) {
                                NetworkCapabilities capabilities = manager.getNetworkCapabilities(network);
                                if (capabilities != null) {
                                    connected = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                                            || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                                            || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                                            || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
                                }
                            }
                        } else {
                            // Before API 23 the older NetworkInfo connection state is used.
                            NetworkInfo info = manager.getActiveNetworkInfo();
                            connected = info != null && info.isConnected();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Being offline only reports an event; it does not stop the policy load below.
                if (!connected) {
                    AthenaImpl.getInstance(activity).hcNetworkInvalidShow();
                }
                helpPresenter.loadPolicy();
            }
        }
    }

}
