/*
 * Sends account API requests through ApiClient, but only after checking that the device has an
 * active connection; otherwise it handles the offline case on the UI side. Both fetch overloads
 * build the endpoint with AccountUtils.getAccountUrl. One sends a POST with a body and the other a
 * GET with query parameters. When offline, they hide the loading indicator of a BaseActivity and
 * show a network dialog for any Activity, and the callback is not invoked. The connectivity check
 * reads the public context field, so a null context counts as offline.
 */
package app.account.network;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

import app.account.email.AccountUtils;
import app.account.util.NetworkDialogHelper;

import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;

import java.util.HashMap;

public class NetworkRequester {
    public Context context;

    public NetworkRequester(Context context) {
        this.context = context;
    }

    /**
     * This overload is picked for any body that is not a HashMap<String, String>, because a
     * HashMap argument binds to the more specific GET overload below.
     */
    public <T> void fetch(String api, Object body, ResponseCallback<T> callback) {
        if (isNetworkAvailable()) {
            ApiClient apiClient = new ApiClient();
            apiClient.enqueuePost(context, AccountUtils.getAccountUrl(api), body, callback);
        } else {
            if (context instanceof BaseActivity) {
                ((BaseActivity)context).dismissLoading();
            }
            // This is checked separately from the BaseActivity test, so a Context that is not an
            // Activity, such as the application context, gets no dialog.
            if (context instanceof Activity) {
                NetworkDialogHelper.INSTANCE.showNetworkDialog(context);
            }
        }
    }

    public <T> void fetch(String api, HashMap<String, String> params, ResponseCallback<T> callback) {
        if (isNetworkAvailable()) {
            ApiClient apiClient = new ApiClient();
            apiClient.enqueueGet(context, AccountUtils.getAccountUrl(api), params, callback);
        } else {
            if (context instanceof BaseActivity) {
                ((BaseActivity)context).dismissLoading();
            }
            if (context instanceof Activity) {
                NetworkDialogHelper.INSTANCE.showNetworkDialog(context);
            }
        }
    }

    private boolean isNetworkAvailable() {
        boolean isAvailable = false;
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().
                    getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                try {
                    // From API 23 on, the active network counts only if it uses Wi-Fi, cellular,
                    // VPN or Ethernet transport; any other transport falls through to false.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        Network nw = connectivityManager.getActiveNetwork();
                        if (nw != null) {
                            NetworkCapabilities actNw = connectivityManager.getNetworkCapabilities(nw);
                            if (actNw != null) {
                                if (actNw.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                                        actNw.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                                        actNw.hasTransport(NetworkCapabilities.TRANSPORT_VPN) ||
                                        actNw.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                                    return true;
                                }
                            }
                        }
                    } else {
                        // Older releases rely on NetworkInfo.isConnected for the active network.
                        NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
                        if (ni != null) {
                            return ni.isConnected();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return isAvailable;
    }
}
