/*
 * Drives navigation inside WebViewActivity: it retitles the action bar when a privacy-policy or
 * terms page starts loading, keeps every link click inside the same WebView, and cancels any load
 * that hits an SSL error.
 */
package app.nonet.web;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.help.view.WebViewActivity;

public class CustomWebViewClient extends WebViewClient {
    public final WebViewActivity activity;

    public CustomWebViewClient(WebViewActivity webViewActivity) {
        this.activity = webViewActivity;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // The title follows the URL text, not the page content: a URL containing "policy.html"
        // wins even if it also contains "terms.html", and any other URL leaves the title
        // unchanged.
        if (!TextUtils.isEmpty(url)) {
            if (url.contains("policy.html")) {
                activity.getActionBar().setTitle(activity.getString(R.string.xn_privacy_policy));
            } else {
                if (url.contains("terms.html")) {
                    activity.getActionBar().setTitle(activity.getString(R.string.xn_user_agreement));
                }
            }
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Loads each clicked URL in this WebView and returns true so no external handler receives
        // it.
        view.loadUrl(request.getUrl().toString());
        return true;
    }

    @Override
    public void onReceivedSslError(WebView webView, final SslErrorHandler handler, SslError error) {
        Log.d("com.palm.id.log", "onReceivedSslError");
        handler.cancel();
    }
}
