/*
 * Hosts a WebView that loads the URL from the launching intent, with an optional title taken from
 * a resource id, after setting zoom, cache, JavaScript and DOM-storage options. Each onResume
 * checks the active network. With no network it attaches a no-network page and shows a prompt
 * dialog that displays the URL; the page, the dialog holder and the dialog are created once and
 * reused on later resumes. With a network it detaches the page and dismisses the dialog. The back
 * key steps through web history before leaving, and onDestroy detaches and destroys the WebView.
 */
package com.transsion.xuanniao.account.help.view;

import app.nonet.web.CustomWebChromeClient;
import app.nonet.web.CustomWebViewClient;
import app.nonet.web.DialogHolder;
import app.nonet.web.ExitClickListener;
import app.nonet.web.LinkClickListener;
import app.nonet.web.LinkCopyListener;
import app.nonet.web.NoWifiRetryListener;
import app.nonet.web.WebViewActionCallback;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.transsion.widgetslib.dialog.PromptDialog;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.account.comm.widget.NoWifiPage;

import tech.palm.lib.athena.AthenaImpl;

public class WebViewActivity extends BaseActivity {
  public WebView webView;
  public String url;
  public ProgressBar progressBar;
  public NoWifiPage noWifiPage;
  public DialogHolder dialogHolder;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.xn_activity_web_view);

    // May be null; loading is skipped further down when this is null or empty.
    this.url = getIntent().getStringExtra("url");
    progressBar = findViewById(R.id.progress_bar);

    // -1 is the sentinel for "no title extra"; any other value is used as a string resource id.
    int titleId = getIntent().getIntExtra("title", -1);
    if (titleId != -1) {
      getActionBar().setTitle(getString(titleId));
    }
    getActionBar().setDisplayHomeAsUpEnabled(true);

    webView = findViewById(R.id.webView);
    WebSettings webSettings = webView.getSettings();
    webSettings.setUseWideViewPort(true);
    webSettings.setLoadWithOverviewMode(true);

    webSettings.setSupportZoom(true);
    webSettings.setBuiltInZoomControls(true);
    webSettings.setDisplayZoomControls(false);

    // Cached copies are served even when stale, and the network is used only when nothing is
    // cached.
    webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
    webSettings.setAllowFileAccess(false);
    webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
    webSettings.setLoadsImagesAutomatically(true);

    webSettings.setJavaScriptEnabled(true);
    // Blocks http subresources from loading inside https pages.
    webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

    webSettings.setDomStorageEnabled(true);

    webView.setWebViewClient(new CustomWebViewClient(this));
    webView.setWebChromeClient(new CustomWebChromeClient(this));

    if (!TextUtils.isEmpty(url)) webView.loadUrl(url);
  }

  /**
   * Shows the no-network page and dialog when no usable network is available, hides them otherwise.
   */
  @Override
  public void onResume() {
    super.onResume();

    // Stays false unless a check below proves connectivity, so a missing service or any exception
    // caught below leads to the offline UI.
    boolean hasNetwork = false;
    ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext()
            .getSystemService(Context.CONNECTIVITY_SERVICE);
    if (connectivityManager != null) {
      try {
        // API 23 and up inspect the active network's transports; older releases fall back to
        // NetworkInfo.isConnected().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
          Network network = connectivityManager.getActiveNetwork();
          if (network != null) {
            NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
            if (networkCapabilities != null) {
              // Only these four transports count, so an active network with any other transport is
              // treated as offline.
              hasNetwork = networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                      networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                      networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN) ||
                      networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
            }
          }
        } else {
          NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
          if (networkInfo != null) {
            hasNetwork = networkInfo.isConnected();
          }
        }
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }

    if (!hasNetwork) {
      // Created lazily and kept in fields, so repeated onResume calls while offline reuse the same
      // page and holder.
      if (noWifiPage == null) {
        noWifiPage = new NoWifiPage(this);
        noWifiPage.setReload(new NoWifiRetryListener(this));
      }
      noWifiPage.attach(this);
      if (dialogHolder == null) {
        dialogHolder = new DialogHolder(this, new WebViewActionCallback(this));
      }
      // The analytics call and the show step run only when no dialog is currently visible, so
      // resuming with it already open repeats neither.
      if (dialogHolder.dialog == null || !dialogHolder.dialog.isShowing()) {
        // The isFAQ extra only chooses which AthenaImpl show method is called.
        if (getIntent().getBooleanExtra("isFAQ", false)) {
          AthenaImpl.getInstance(this).hcNetworkInvalidShow();
        } else {
          AthenaImpl.getInstance(this).pcNetworkInvalidShow();
        }
        // The first time, the dialog is built and the value returned by the chained show() is
        // stored; later offline resumes just re-show that stored dialog.
        if (dialogHolder.dialog == null) {
          dialogHolder.dialog = new PromptDialog.Builder(dialogHolder.activity, R.style.dialog_soft_input)
                  .setView(R.layout.xn_privacy_no_net_dialog)
                  .setTitle(dialogHolder.activity.getString(R.string.xn_no_net))
                  .setPositiveButton(dialogHolder.activity.getString(R.string.xn_got_it), new ExitClickListener(dialogHolder))
                  .setCanceledOnTouchOutside(false).show();
          ((TextView) dialogHolder.dialog.findViewById(R.id.note))
                  .setText(dialogHolder.activity.getFormattedString(R.string.xn_privacy_no_net, ""));
          // Tapping the URL and long-pressing it get separate listeners, both bound to the same
          // holder and URL.
          TextView urlTextView = dialogHolder.dialog.findViewById(R.id.urlTextView);
          urlTextView.setText(url);
          urlTextView.setOnClickListener(new LinkClickListener(dialogHolder, url));
          urlTextView.setOnLongClickListener(new LinkCopyListener(dialogHolder, url));
        } else if (!dialogHolder.dialog.isShowing()) {
          dialogHolder.dialog.show();
        }
      }
    } else {
      // Each is touched only if it was ever created; the dialog is dismissed but kept for reuse on
      // the next offline resume.
      if (noWifiPage != null) noWifiPage.detach(this);
      if (dialogHolder != null && dialogHolder.dialog != null) {
        dialogHolder.dialog.dismiss();
      }
    }
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // WebView history is consumed first; only when it can't go back does default handling run and
    // close the activity.
    if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
      webView.goBack();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      finish();
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onDestroy() {
    if (webView != null) {
      // The WebView is removed from its parent before destroy(), as the platform requires that it
      // no longer be attached to the view system.
      ViewParent parent = webView.getParent();
      if (parent != null) {
        ((ViewGroup) parent).removeView(webView);
      }
      webView.stopLoading();
      webView.removeAllViews();
      webView.destroy();
    }
    super.onDestroy();
  }
}
