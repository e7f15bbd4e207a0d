/*
 * Runs an authorization-code request for a pending auth request looked up by key and finishes that
 * request by setting either a result bundle or an exception code with a message on it. authorize
 * checks connectivity and posts the cached bearer token with the caller app's identity headers. It
 * then validates the returned state and code, and either returns the code directly or hands it to
 * exchangeCodeForToken, whose outcome arrives in TokenExchangeCallback. Tokens, the cached account
 * and cipher params come from the AccountStore singleton, which refreshLocalToken rewrites while
 * stamping key_refresh_time. logout clears local account data, either directly or after a server
 * call. Most outcomes also submit a tracking event.
 */
package seltalio.auth;

import app.account.email.AccountUtils;
import app.account.network.ApiClient;
import app.account.network.NetworkRequester;
import app.account.network.ResponseCallback;
import app.account.prefs.AccountPrefs;
import app.auth.net.AuthPresenter;
import app.account.provider.AccountNotifier;
import app.account.provider.ProviderUris;
import app.account.storage.AccountStore;
import app.account.storage.CipherParams;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.transsion.athenacust.AthenaCust;
import com.transsion.palmsdk.PalmAuthParam;
import com.transsion.palmsdk.auth.PalmAuthManager;
import com.transsion.palmsdk.data.PalmAuthRequest;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.auth.data.AuthTokenReq;
import com.transsion.xuanniao.account.auth.data.AuthTokenRes;
import com.transsion.xuanniao.account.comm.mvpbase.BaseData;
import com.transsion.xuanniao.account.model.data.AccountRes;
import com.transsion.xuanniao.account.model.data.CommReq;
import com.transsion.xuanniao.account.model.data.LoginRes;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import org.json.JSONObject;

public class AuthManager {

    /**
     * Double-checked locking: the unsynchronized test skips the lock once the instance exists, and
     * the second test inside the class lock keeps two first callers from each creating one.
     */
    public static AuthManager getInstance() {

        if (instance == null) {
            synchronized (AuthManager.class) {
                if (instance == null) {
                    instance = new AuthManager();
                }
            }
        }

        return instance;
    }

    // Connected through Wi-Fi, cellular, VPN or Ethernet
    private static boolean isNetworkConnected(Context context) {
        // A null context is reported as offline, so callers take the 40103 "network unavailable"
        // path instead of failing later.
        if (context == null) {
            return false;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        try {
            // On API 23 and later the active network's capabilities are checked, so a network with
            // none of the four listed transports counts as offline; older releases fall back to
            // NetworkInfo.isConnected.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Network network = connectivityManager.getActiveNetwork();
                if (network == null) {
                    return false;
                }
                NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
                if (capabilities == null) {
                    return false;
                }
                return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                        || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                        || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                        || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
            }
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Exception e) {
            // Any exception from the connectivity service is swallowed and reported as offline
            // rather than thrown to the caller.
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Callers identify the pending request only by requestKey; every outcome is written onto that
     * request object, never returned.
     */
    public void authorize(Context context, String requestKey) {


        PalmAuthRequest authRequest = PalmAuthManager.getInstance(context).getAuthRequest(requestKey);
        // With no pending request for the key there is nothing to report to, so the call ends
        // silently.
        if (authRequest == null) {
            return;
        }

        if (!isNetworkConnected(context)) {
            authRequest.setException(40103, "network unavailable");
            return;
        }


        PalmAuthParam authParam = authRequest.getAuthParam();

        Map<String, String> headers = new HashMap<>();
        // The access token is read fresh on every call, so a retry after refreshLocalToken sends
        // the newly saved token.
        headers.put("Authorization", "Bearer " + AccountStore.Holder.INSTANCE.getToken());

        Resources res = context.getResources();
        // Without resources the Language header is sent as an empty string rather than omitted.
        headers.put("Language", res != null ? res.getString(R.string.xn_language) : "");
        headers.put("Client-ID", authParam.getAppid());
        headers.put("AppSign", authParam.getAppSign());
        headers.put("AppPackage", authParam.getPkgName());

        Map<String, String> params = authParam.toMap();
        // These two entries are put after toMap, so they replace any same-named values the param
        // object supplied.
        params.put("grant_type", "authorization_code");
        params.put("response_type", "code");

        new AuthPresenter().authorize(headers, params, new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                Log.d(TAG, Log.getStackTraceString(e));
                // Transport failures are reported as 40104 with the IOException message, and the
                // tracking event here carries no errcode.
                authRequest.setException(40104, e.getMessage());

                Bundle info = new Bundle();
                info.putString("appid", authRequest.getAuthParam().getAppid());
                info.putString("version", "1.0.0.11");
                info.putString("result", "failure");
                new AthenaCust("sdk_auth_scope_result", 7710).trackCommon(info, null).submit();
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull final Response response) throws IOException {

                try {

                    int code = response.code();
                    // The body is read once, as a string, before any status check, because error
                    // responses are also parsed as JSON below.
                    String responseBody = response.body().string();

                    Log.d(TAG, "onResponse code = " + code);
                    if (code != HttpURLConnection.HTTP_OK) {
                        Log.d(TAG, "onResponse body = " + responseBody);
                    }

                    JSONObject jsonObject = new JSONObject(responseBody);
                    int errorCode = jsonObject.optInt("errorCode", 0);
                    // Two error shapes are accepted: errorCode with error_description, or code
                    // with message. For {"code":40055,"message":"..."}, errorCode stays 0 and the
                    // second branch runs.
                    if (errorCode > 0 || jsonObject.optInt("code") > 0) {

                        if (errorCode > 0) {
                            authRequest.setException(errorCode, jsonObject.optString("error_description"));
                        } else {
                            int tokenErrCode = jsonObject.optInt("code");
                            String tokenErrMsg = jsonObject.optString("message");
                            // 40055: refresh the local token and try again
                            if (tokenErrCode == 40055 && refreshLocalToken(context, true)) {
                                authorize(context, requestKey);
                            } else {
                                authRequest.setException(tokenErrCode, tokenErrMsg);
                            }
                            // Reassigned so the tracking event records whichever of the two error
                            // codes was present.
                            errorCode = tokenErrCode;
                        }

                        Bundle info = new Bundle();
                        info.putString("appid", authRequest.getAuthParam().getAppid());
                        info.putString("version", "1.0.0.11");
                        info.putString("result", "failure");
                        info.putInt("errcode", errorCode);
                        new AthenaCust("sdk_auth_scope_result", 7710).trackCommon(info, null).submit();
                        return;
                    }

                    // getString throws when state is missing; the outer catch then reports 40104.
                    // A state different from the one sent means the response is not for this
                    // request.
                    String state = jsonObject.getString("state");
                    if (!TextUtils.equals(state, authParam.getState())) {
                        authRequest.setException(40104, "state data error");
                        return;
                    }

                    // The same "code" key was read as an int in the error check; a non-numeric
                    // authorization code gives optInt 0 there, so it passes through to here.
                    // Example: "code":"a1b2" makes optInt return 0.
                    if (!jsonObject.has("code")) {
                        authRequest.setException(40104, "code data error");
                        return;
                    }


                    // Without a token request, the result carries only the authorization code and
                    // open_id. user_info and linked_id are added only when an account is cached.
                    if (!authParam.isReqToken()) {

                        AccountRes account = AccountStore.Holder.INSTANCE.getAccount();
                        Bundle result = new Bundle();
                        try {
                            if (account != null) {
                                result.putString("user_info", new JSONObject().
                                        put("nickName", account.nickname).
                                        put("userName", account.username).
                                        put("avatarUrl", account.avatarUrl).
                                        toString());
                                // linked_id is the String hashCode of the account id, not the id
                                // itself.
                                result.putString("linked_id", String.valueOf(account.xuanniaoId.hashCode()));
                            }
                            result.putString("token_info", new JSONObject().
                                    put("auth_code", jsonObject.getString("code")).
                                    put("open_id", jsonObject.optString("open_id")).
                                    toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Rethrown so the outer catch reports 40104 instead of delivering a
                            // partial result.
                            throw e;
                        }


                        Bundle info = new Bundle();
                        info.putString("appid", authRequest.getAuthParam().getAppid());
                        info.putString("version", "1.0.0.11");
                        info.putString("result", "success");
                        new AthenaCust("sdk_auth_result", 7710).trackCommon(info, null).submit();

                        authRequest.setResult(result);
                        return;
                    }

                    // In token mode, the outcome is reported by exchangeCodeForToken and its
                    // callback, not here.
                    exchangeCodeForToken(AuthManager.this, context, requestKey, jsonObject.getString("code"));

                } catch (Exception e) {
                    Log.d(TAG, Log.getStackTraceString(e));
                    // Any JSON, missing-field or bundle error ends the request with 40104 and the
                    // exception message.
                    authRequest.setException(40104, e.getMessage());
                }
            }
        });

    }


    /**
     * Static so that TokenExchangeCallback.onRetry can repeat the exchange with the same key and
     * code. The encrypted request is posted to /client/token-crypt, and its result arrives in the
     * callback.
     */
    public static void exchangeCodeForToken(AuthManager manager, Context context, String requestKey, String code) {

        PalmAuthRequest authRequest = PalmAuthManager.getInstance(context).getAuthRequest(requestKey);
        if (!isNetworkConnected(context)) {
            // Same offline check and code as authorize, done before any request object is built.
            authRequest.setException(40103, "network unavailable");
            return;
        }

        Map<String, String> params = authRequest.getAuthParam().toMap();
        // The code and grant type are set after toMap, so they override any same-named values.
        // Only five entries are copied into the token request.
        params.put("code", code);
        params.put("grant_type", "authorization_code");

        try {
            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder().
                    connectTimeout(40, TimeUnit.SECONDS).
                    readTimeout(40, TimeUnit.SECONDS);
            OkHttpClient client = clientBuilder.build();

            TokenExchangeCallback callback = new TokenExchangeCallback(manager, context, AuthTokenRes.class, authRequest, context, requestKey, code);
            AuthTokenReq tokenReq = new AuthTokenReq();
            tokenReq.setClientId(params.get("client_id"));
            tokenReq.setRedirectUri(params.get("redirect_uri"));
            tokenReq.setScope(params.get("scope"));
            tokenReq.setCode(params.get("code"));
            tokenReq.setGrantType(params.get("grant_type"));
            CipherParams cipherParams = AccountStore.Holder.INSTANCE.getCipherParams();
            // The same cipher params are stored on the callback and used to build the encrypted
            // request body.
            callback.cipherParams = cipherParams;

            new ApiClient().enqueuePost(context, AccountUtils.getAccountUrl("/client/token-crypt"), CommReq.generateReq(context, cipherParams, tokenReq), callback);

        } catch (Exception e) {
            // Errors while building or enqueuing end the request with 40104, and unlike the
            // transport failure in authorize, the event carries errcode 40104.
            authRequest.setException(40104, e.getMessage());

            Bundle info = new Bundle();
            info.putString("appid", authRequest.getAuthParam().getAppid());
            info.putString("version", "1.0.0.11");
            info.putString("result", "failure");
            info.putInt("errcode", 40104);
            new AthenaCust("sdk_auth_result", 7710).trackCommon(info, null).submit();
        }
    }


    /**
     * The return value is meaningful only when isSyn is true: then it is true only after an HTTP
     * success whose body parsed and whose tokens were saved. The asynchronous branch always
     * returns false, and its outcome is applied inside the callback.
     */
    public boolean refreshLocalToken(Context context, boolean isSyn) {
        Map<String, String> params = new HashMap<>();
        params.put("refreshToken", AccountStore.Holder.INSTANCE.getRefreshToken());
        if (isSyn) {

            // Blocking call on the caller's thread; authorize uses this from the network callback
            // thread so it can retry right away.
            Response response = new ApiClient().executePost(context, AccountUtils.getAccountUrl("/sdk/login/refresh-token"), params);

            try {
                if (!response.isSuccessful()) {
                    // Unsuccessful responses are closed here, since their body is never read.
                    response.close();
                    return false;
                }

                String body = response.body().string();
                Log.d(TAG, " refreshLocalToken -----> isSuccessful");
                LoginRes.SdkToken token = new Gson().fromJson(body, LoginRes.SdkToken.class);

                // The access token and refresh token are both replaced, so the old refresh token
                // is not kept.
                AccountStore.Holder.INSTANCE.saveToken(token.accessToken);
                AccountStore.Holder.INSTANCE.saveRefreshToken(token.refreshToken);


                SharedPreferences preferences = context.getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE);
                // Records when the refresh happened under key_refresh_time in the "AccountPrefs"
                // file; the asynchronous path writes the same key through the AccountPrefs helper.
                preferences.edit().putLong("key_refresh_time", System.currentTimeMillis()).apply();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }

        } else {
            new NetworkRequester(context).fetch("/sdk/login/refresh-token", params, new ResponseCallback(context, LoginRes.SdkToken.class) {
                @Override
                public void onSuccess(int code, Object data, String msg) {
                    LoginRes.SdkToken token = (LoginRes.SdkToken) data;

                    Log.d(TAG, "refreshLocalToken code = " + code);

                    AccountStore.Holder.INSTANCE.saveToken(token.accessToken);
                    AccountStore.Holder.INSTANCE.saveRefreshToken(token.refreshToken);

                    AccountPrefs prefs = AccountPrefs.getInstance(context);
                    long refreshTime = System.currentTimeMillis();
                    // beginEdit must precede use of editor, and flush then applies the write.
                    prefs.beginEdit();
                    prefs.editor.putLong("key_refresh_time", refreshTime);
                    prefs.flush();
                }

                @Override
                public void onRetry() {

                }

                @Override
                public void onFailure(BaseData data, String msg) {
                    super.onFailure(data, msg);

                    Log.d(TAG, "refreshLocalToken code = " + data.code);
                }
            });
        }
        // Reached only by the asynchronous branch, where false means the outcome is not yet known.
        return false;
    }

    /**
     * With localFileOnly, local account data is cleared and the settings URI is notified without
     * contacting the server. Otherwise both happen only after the server confirms the logout.
     */
    public void logout(Context applicationContext, boolean localFileOnly) {
        Log.d(TAG, "logout");
        if (localFileOnly) {
            AccountUtils.logout(applicationContext);
            AccountNotifier.notifyAccountChanged(applicationContext, ProviderUris.settingUri, null);
        } else {
            new ApiClient().enqueuePost(applicationContext, AccountUtils.getAccountUrl("/sdk/login/logout"), null, new ResponseCallback(applicationContext, BaseData.class) {
                @Override
                public void onRetry() {
                    // A retry repeats the whole logout with the same flag.
                    logout(applicationContext, localFileOnly);
                }

                @Override
                public void onFailure(BaseData data, String msg) {
                    // On server failure, local data is left in place, and a SILENT_LOGOUT
                    // broadcast with the server's code and message is sent within this process
                    // only.
                    Intent intent = new Intent("intent.action.SILENT_LOGOUT");
                    intent.putExtra("error_code", data.code);
                    intent.putExtra("error_message", data.message);

                    LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent);
                }

                @Override
                public void onSuccess(int code, Object data, String msg) {
                    Log.d(TAG, "logout onSuccess");
                    AccountUtils.logout(applicationContext);
                    AccountNotifier.notifyAccountChanged(applicationContext, ProviderUris.settingUri, null);
                }
            });
        }

    }


    /**
     * TokenExchangeCallback logs under the same tag string, written out there directly.
     */
    private static final String TAG = "com.palm.id.log";

    public static AuthManager instance;
}
