/*
 * Retries a WebViewActivity page from its no-network screen: on reload it checks the active
 * network, and only if one is connected does it detach the no-network page and reload the
 * activity's URL. Without a connection the call changes nothing, so the page stays up for another
 * retry.
 */
package app.nonet.web;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import com.transsion.xuanniao.account.comm.widget.NoWifiPage;
import com.transsion.xuanniao.account.help.view.WebViewActivity;

public class NoWifiRetryListener implements NoWifiPage.ReloadListener {
    public final WebViewActivity activity;

    public NoWifiRetryListener(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReload() {
        // Stays false for a null activity, a missing ConnectivityManager or any thrown exception,
        // which also keeps the later activity dereference from running when activity is null.
        boolean connect = false;
        if (null != activity) {
            ConnectivityManager connectivityManager = (ConnectivityManager) activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            try {
                if (connectivityManager != null) {
                    //兼容>=6.0
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Network activeNetwork = connectivityManager.getActiveNetwork();
                        if (activeNetwork != null) {
                            NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
                            connect = networkCapabilities != null &&
                                    (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||     // wifi
                                            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||   // 移动数据
                                            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN) ||        // vpn网络
                                            networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET));  // 以太网
                        }
                    } else {
                        // Below API 23 the older NetworkInfo check is used, true when the active
                        // network reports isConnected.
                        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                        if (activeNetworkInfo != null) {
                            connect = activeNetworkInfo.isConnected();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (connect) {
            activity.noWifiPage.detach(activity);
            // An empty URL skips the reload, but the no-network page has already been detached.
            if (!TextUtils.isEmpty(activity.url)) {
                activity.webView.loadUrl(activity.url);
            }
        }
    }
}
