/*
 * Sends the two network calls of the authorization flow. The first is a GET to the authorize
 * endpoint, built from a query-parameter map and a header map and run on one shared OkHttp client,
 * with the result going to the caller's Callback. The second is a POST of a token request whose
 * fields are read from a parameter map. That request is wrapped with stored cipher parameters and
 * sent through ApiClient. The two methods share only the client field.
 */
package app.auth.net;

import app.account.email.AccountUtils;
import app.account.network.ApiClient;
import app.account.network.ResponseCallback;
import app.account.storage.AccountStore;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.transsion.gslb.GslbSdk;
import com.transsion.xuanniao.account.auth.data.AuthTokenReq;
import com.transsion.xuanniao.account.auth.data.AuthTokenRes;
import com.transsion.xuanniao.account.comm.mvpbase.BasePresenter;
import com.transsion.xuanniao.account.model.data.CommReq;

import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class AuthPresenter extends BasePresenter {

    /**
     * Built once per presenter and reused for every authorize call. Connect and read both time out
     * after 40 seconds.
     */
    public final OkHttpClient httpClient;

    public AuthPresenter() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(40, TimeUnit.SECONDS)
                .readTimeout(40, TimeUnit.SECONDS);
        httpClient= builder.build();
    }

    public void authorize(Map<String, String> header, Map<String, ?> params, Callback callback) {
        // The base URL is the account path resolved through GslbSdk.getDomain. A query string is
        // added only when params is non-empty, so an empty map gives the bare URL with no "?".
        String authorizeUrl = GslbSdk.getDomain(AccountUtils.getAccountUrl("/oauth/authorize"), true);
        if (params.size() > 0) {
            StringBuilder builder = new StringBuilder();
            // An exception from encoding, or from a null value's toString, ends the loop. It is
            // logged, and the URL still gets the pairs already joined.
            try {
                for (Map.Entry<String, ?> entry : params.entrySet()) {
                    if (builder.length() > 0) {
                        builder.append("&");
                    }
                    // Keys and values are form-encoded as UTF-8, so {"scope": "a b"} becomes
                    // "scope=a+b". Pairs are joined with "&" in the map's iteration order.
                    String key = URLEncoder.encode(entry.getKey(), "UTF-8");
                    String value = URLEncoder.encode(entry.getValue().toString(), "UTF-8");
                    builder.append(String.format("%s=%s", key, value));
                }
            } catch (Exception e) {
                Log.d("com.palm.id.log", Log.getStackTraceString(e));
            }
            authorizeUrl = new StringBuilder().append(authorizeUrl).append("?").append(builder.toString()).toString();
        }
        Log.d("com.palm.id.log", "url = "+authorizeUrl);
        Request.Builder builder = new Request.Builder()
                .url(authorizeUrl).get();
        // Header entries whose key or value is null or empty are skipped rather than sent.
        if (header.size() > 0) {
            for (Map.Entry<String, String> entry : header.entrySet()) {
                if (TextUtils.isEmpty(entry.getKey()) || TextUtils.isEmpty(entry.getValue())) {
                    continue;
                }
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }
        Request request = builder.build();
        // The call runs asynchronously, and OkHttp delivers either onFailure or onResponse to the
        // callback on its own worker thread.
        httpClient.newCall(request).enqueue(callback);
    }

    /**
     * Each of the five fields is cast to String, so a non-String value throws ClassCastException
     * to the caller. An absent key leaves that field null.
     */
    public void requestToken(Context context, Map<String, ?> params, ResponseCallback<AuthTokenRes> callback) throws Exception {
        AuthTokenReq req = new AuthTokenReq();
        req.setClientId((String) params.get("client_id"));
        req.setRedirectUri((String) params.get("redirect_uri"));
        req.setScope((String) params.get("scope"));
        req.setCode((String) params.get("code"));
        req.setGrantType((String) params.get("grant_type"));
        // Storing the cipher parameters on the callback first means it holds the same parameters
        // that generateReq uses to build the body.
        callback.cipherParams = AccountStore.Holder.INSTANCE.getCipherParams();
        Object body = CommReq.generateReq(context, callback.cipherParams, req);
        new ApiClient().enqueuePost(context, AccountUtils.getAccountUrl("/client/token-crypt"), body, callback);
    }
}
