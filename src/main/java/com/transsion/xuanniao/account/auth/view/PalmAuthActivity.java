/*
 * Authorizes a calling app against the signed-in account for a pending request that
 * PalmAuthManager looks up by id. When the stored login flag is false it hands the request id to
 * LoginActivity and closes. Otherwise it checks connectivity and sends an authorize call through
 * the presenter with a bearer token and the app's identity headers. The JSON reply then decides
 * the outcome: an error finishes with a code, an expired session triggers a single token refresh,
 * an auth code is either exchanged for a token or returned with user info, and a scope list opens
 * PalmAuthActivity2. Results reach the caller through authRequest.setResult or onCancel; the
 * refreshing flag is shared with the refresh path through setRefreshing.
 */
package com.transsion.xuanniao.account.auth.view;

import app.context.BaseView;
import app.account.network.NetworkRequester;
import app.account.storage.AccountStore;
import app.auth.net.AuthPresenter;
import app.auth.token.PalmAuthCallback;
import app.auth.token.PalmAuthRefreshCallback;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.transsion.athenacust.AthenaCust;
import com.transsion.palmsdk.PalmAuthParam;
import com.transsion.palmsdk.auth.PalmAuthManager;
import com.transsion.palmsdk.data.PalmAuthRequest;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.auth.data.AuthTokenRes;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.account.login.view.LoginActivity;
import com.transsion.xuanniao.account.model.data.AccountRes;
import com.transsion.xuanniao.account.model.data.LoginRes;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

public class PalmAuthActivity extends BaseActivity implements BaseView {
    public static int status;
    /**
     * The request being served; every result or cancellation for this screen is reported through
     * it.
     */
    public PalmAuthRequest authRequest;
    public AuthPresenter presenter;
    /**
     * Guards the single refresh attempt after an expired-session reply; it is set before the
     * refresh request and can be changed through setRefreshing.
     */
    public boolean refreshing = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String authRequestId = null;
        // The saved-state id comes first, so a recreated activity resumes the same request; the
        // launching intent is only the fallback.
        if (savedInstanceState != null) {
            authRequestId = savedInstanceState.getString("auth_request");
        }
        if (authRequestId == null) {
            authRequestId = getIntent().getStringExtra("auth_request");
        }
        authRequest = PalmAuthManager.getInstance(this).getAuthRequest(authRequestId);

        // With no matching request there is nothing to report a result to, so the screen just
        // closes.
        if (authRequest == null) {
            finish();
            return;
        }
        presenter = new AuthPresenter();
        // The presenter keeps a back-reference to this view, which onDestroy clears.
        presenter.view = this;

        SharedPreferences sp = getSharedPreferences("AccountPrefs", MODE_PRIVATE);
        // A missing flag defaults to false, which sends the user to the login route.
        boolean login = sp.getBoolean("is_logged_in", false);
        if (login) {
            setContentView(R.layout.xn_activity_palm_auth);
            startAuthorization();
        } else {
            // The login screen receives the caller's package and the request id so the same
            // request can continue there; this activity finishes without setting a result.
            Intent intent = new Intent(PalmAuthActivity.this, LoginActivity.class);
            intent.putExtra("isFinish", true);
            intent.putExtra("source", authRequest.getAuthParam().getPkgName());
            intent.putExtra("auth_request", authRequest.getAuthRequestId());
            startActivity(intent);
            finish();
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Dismisses the loading dialog that startAuthorization shows, so it does not outlive the
        // visible screen.
        dismissLoading();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (authRequest != null) {
            // Stores the id that onCreate reads back after the activity is recreated.
            outState.putString("auth_request", authRequest.getAuthRequestId());
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (authRequest != null) {
            // Runs after the default back handling and tells the caller the user cancelled.
            authRequest.onCancel();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            // Drops the presenter's reference so late network replies do not hold the destroyed
            // activity.
            presenter.view = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    // True when the active network is connected over Wi-Fi, cellular, VPN or Ethernet.
    private boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        try {
            // API 23 and later check the transports of the active network; older releases fall
            // back to NetworkInfo.isConnected.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Network network = manager.getActiveNetwork();
                if (network == null) {
                    return false;
                }
                NetworkCapabilities capabilities = manager.getNetworkCapabilities(network);
                if (capabilities == null) {
                    return false;
                }
                return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                        || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                        || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                        || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
            }
            NetworkInfo info = manager.getActiveNetworkInfo();
            if (info == null) {
                return false;
            }
            return info.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Expects authRequest and presenter to be set, which onCreate does before calling this; the
     * reply is handled asynchronously in the Callback below.
     */
    public final void startAuthorization() {
        if(!isNetworkAvailable()) {
            // Fails with 40103 before any request is sent when there is no usable network.
            finishWithError(40103, "network unavailable");
            return;
        }
        PalmAuthParam authParam = this.authRequest.getAuthParam();
        HashMap<String, String> header = new HashMap<>();
        header.put("Authorization", "Bearer " + AccountStore.Holder.INSTANCE.getToken());
        // Language falls back to an empty string when resources are unavailable.
        header.put("Language", getResources() != null ? getResources().getString(R.string.xn_language) : "");
        header.put("Client-ID", authParam.getAppid());
        header.put("AppSign", authParam.getAppSign());
        header.put("AppPackage", authParam.getPkgName());

        // Starts from the caller's own auth parameters and adds the fixed grant and response
        // types.
        Map<String, String> param = authParam.toMap();
        param.put("grant_type", "authorization_code");
        param.put("response_type", "code");
        showLoading(getString(R.string.xn_loading_login));
        presenter.authorize(header, param, new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                // A transport failure finishes with 40104 and the exception message, then logs a
                // failure event with that code.
                int errorCode = 40104;
                Log.d("com.palm.id.log", Log.getStackTraceString(e));
                finishWithError(errorCode, e.getMessage());

                Bundle bundle = new Bundle();
                bundle.putString("appid", PalmAuthActivity.this.authRequest.getAuthParam().getAppid());
                bundle.putString("version", "1.0.0.11");
                bundle.putString("result", "failure");
                bundle.putInt("errcode", errorCode);
                new AthenaCust("sdk_auth_scope_result", 7710)
                        .trackCommon(bundle, null)
                        .submit();
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                try {
                    int statusCode = response.code();
                    // The body is read once; a non-200 status only logs it, and parsing continues
                    // because the JSON fields, not the HTTP status, decide the outcome.
                    String body = response.body().string();
                    Log.d("com.palm.id.log", "onResponse code = " + statusCode);

                    if(statusCode != HttpURLConnection.HTTP_OK) Log.d("com.palm.id.log", "onResponse body = " + body);
                    JSONObject result = new JSONObject(body);

                    // Two error shapes are recognized: a positive "errorCode" with
                    // "error_description", or a numeric positive "code" with "message". optInt
                    // returns 0 when "code" is absent or not numeric, so a textual auth code
                    // reaches the success branches.
                    int errorCode = result.optInt("errorCode", 0);
                    if(errorCode > 0 || result.optInt("code") > 0) {
                        if(errorCode > 0) {
                            finishWithError(errorCode, result.optString("error_description"));
                        } else {
                            errorCode = result.optInt("code");
                            // Expired session: refresh the login token once
                            if(errorCode == 40055 && !refreshing) {
                                // Set before the request so a repeated expired-session reply ends
                                // the flow instead of refreshing again.
                                refreshing = true;
                                Context context = PalmAuthActivity.this.getApplicationContext();
                                HashMap<String, String> param = new HashMap<>();
                                param.put("refreshToken", AccountStore.Holder.INSTANCE.getRefreshToken());
                                // Posts the stored refresh token; PalmAuthRefreshCallback receives
                                // this activity and handles the outcome, while the screen stays
                                // open without a result.
                                new NetworkRequester(context).fetch("/sdk/login/refresh-token", (Object) param,
                                        new PalmAuthRefreshCallback(PalmAuthActivity.this,
                                                PalmAuthActivity.this, LoginRes.SdkToken.class, context));
                            } else {
                                finishWithError(errorCode, result.optString("message"));
                            }
                        }

                        // Logged for every error reply, including the refresh case, with the code
                        // found above.
                        Bundle bundle = new Bundle();
                        bundle.putString("appid", PalmAuthActivity.this.authRequest.getAuthParam().getAppid());
                        bundle.putString("version", "1.0.0.11");
                        bundle.putString("result", "failure");
                        bundle.putInt("errcode", errorCode);
                        new AthenaCust("sdk_auth_scope_result", 7710)
                                .trackCommon(bundle, null)
                                .submit();
                    } else if (!TextUtils.equals(result.getString("state"), authParam.getState())) {
                        finishWithError(40104, "state data error");
                    } else {
                        if (result.has("code")) {
                            // When the caller asked for a token, the code is exchanged here;
                            // otherwise the code itself is returned.
                            if (authParam.isReqToken()) {
                                exchangeAuthCode(PalmAuthActivity.this, result.getString("code"));
                            } else {
                                Bundle callBackData = new Bundle();
                                AccountRes account = AccountStore.Holder.INSTANCE.getAccount();
                                try {
                                    // user_info and the linked fields are only added when an
                                    // account is stored; token_info is always added.
                                    if (account != null) {
                                        JSONObject userInfo = new JSONObject();
                                        userInfo.put("nickName", account.nickname);
                                        userInfo.put("userName", account.username);
                                        userInfo.put("avatarUrl", account.avatarUrl);
                                        callBackData.putString("user_info", userInfo.toString());
                                        // linked_id is the decimal String.hashCode of the account
                                        // id, so it can be negative.
                                        callBackData.putString("linked_id", String.valueOf(account.xuanniaoId.hashCode()));
                                        callBackData.putString("linked_pkg", getPackageName());
                                    }

                                    JSONObject authCode = new JSONObject();
                                    authCode.put("auth_code", result.getString("code"));
                                    authCode.put("open_id", result.optString("open_id"));
                                    callBackData.putString("token_info", authCode.toString());
                                } catch (Exception e) {
                                    Log.d("com.palm.id.log", Log.getStackTraceString(e));
                                    // Rethrown so the outer catch finishes the request with 40104.
                                    throw e;
                                }

                                Bundle bundle = new Bundle();
                                bundle.putString("appid", PalmAuthActivity.this.authRequest.getAuthParam().getAppid());
                                bundle.putString("version", "1.0.0.11");
                                bundle.putString("result", "success");
                                new AthenaCust("sdk_auth_result", 7710)
                                        .trackCommon(bundle, null)
                                        .submit();

                                // The result must be set before finish so the caller receives the
                                // code.
                                PalmAuthActivity.this.authRequest.setResult(callBackData);
                                PalmAuthActivity.this.finish();
                            }
                        } else if (result.has("scopes")){
                            Bundle bundle = new Bundle();
                            bundle.putString("appid", PalmAuthActivity.this.authRequest.getAuthParam().getAppid());
                            bundle.putString("version", "1.0.0.11");
                            bundle.putString("result", "success");
                            new AthenaCust("sdk_auth_scope_result", 7710)
                                    .trackCommon(bundle, null)
                                    .submit();

                            // The whole reply JSON and the request id go to the consent screen,
                            // which continues the same request; this activity closes without a
                            // result.
                            Intent intent = new Intent(PalmAuthActivity.this, PalmAuthActivity2.class);
                            intent.putExtra("scopes", result.toString());
                            intent.putExtra("auth_request", PalmAuthActivity.this.authRequest.getAuthRequestId());
                            startActivity(intent);
                            finish();
                        }
                    }
                } catch (Exception e) {
                    // Parse errors, missing fields or an exception from the branches above all
                    // finish with 40104 and the exception message.
                    int errorCode = 40104;
                    Log.d("com.palm.id.log", Log.getStackTraceString(e));
                    finishWithError(errorCode, e.getMessage());
                }
            }
        });
    }

    /**
     * Static so callbacks holding the activity can call it. Builds the token request from the
     * caller's parameters plus the code, and PalmAuthCallback receives AuthTokenRes.class and the
     * code.
     */
    public static void exchangeAuthCode(PalmAuthActivity activity, String authCode) {
        if(!activity.isNetworkAvailable()) {
            activity.finishWithError(40103, "network unavailable");
            return;
        }
        Map<String, String> param = activity.authRequest.getAuthParam().toMap();
        param.put("code", authCode);
        param.put("grant_type", "authorization_code");
        try {
            activity.presenter.requestToken(activity, param,
                    new PalmAuthCallback(activity, activity, AuthTokenRes.class, authCode));
        } catch (Exception e) {
            // Only exceptions thrown synchronously by requestToken land here; they finish with
            // 40104 and log an "sdk_auth_result" failure event.
            activity.finishWithError(40104, e.getMessage());

            Bundle bundle = new Bundle();
            bundle.putString("appid", activity.authRequest.getAuthParam().getAppid());
            bundle.putString("version", "1.0.0.11");
            bundle.putString("result", "failure");
            bundle.putInt("errcode", 40104);
            new AthenaCust("sdk_auth_result", 7710)
                    .trackCommon(bundle, null)
                    .submit();
        }
    }

    /**
     * Returns the value it stores, so a caller can set the flag and use the result in one
     * expression.
     */
    public static boolean setRefreshing(PalmAuthActivity activity, boolean refreshing) {
        activity.refreshing = refreshing;
        return refreshing;
    }

    /**
     * Needs a non-null authRequest, which onCreate guarantees before any path calls this; the
     * message may be null when it comes from an exception.
     */
    public final void finishWithError(int code, String message) {
        Bundle data = new Bundle();
        data.putInt("error_code", code);
        data.putString("error_message", message);
        authRequest.setResult(data);
        finish();
    }
}
