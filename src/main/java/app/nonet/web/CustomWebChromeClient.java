/*
 * Feeds WebView page-load progress into the hosting WebViewActivity's progress bar and writes
 * debug-level page console output to the log.
 */
package app.nonet.web;

import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.transsion.xuanniao.account.help.view.WebViewActivity;

public class CustomWebChromeClient extends WebChromeClient {
    /**
     * Its progressBar is read on every progress callback, so it must be set before a page loads.
     */
    public final WebViewActivity activity;

    public CustomWebChromeClient(WebViewActivity webViewActivity) {
        this.activity = webViewActivity;
    }


    @Override
    public void onProgressChanged(WebView webView, int progress) {
        super.onProgressChanged(webView, progress);
        // At 100 the bar is hidden; any lower value, for example 40, shows the bar and sets it to
        // 40, so a new load makes it visible again.
        if (progress == 100) {
            activity.progressBar.setVisibility(View.GONE);
        } else {
            activity.progressBar.setVisibility(View.VISIBLE);
            activity.progressBar.setProgress(progress);
        }
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // Only DEBUG messages are logged; every level still returns the superclass result.
        switch (consoleMessage.messageLevel()) {
            case DEBUG:
                Log.d("com.palm.id.log", "webview==" + consoleMessage.message() + " level=" + consoleMessage.messageLevel());
                break;
        }
        return super.onConsoleMessage(consoleMessage);
    }
}
