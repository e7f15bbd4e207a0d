/*
 * Base OkHttp callback for account requests. onResponse runs on OkHttp's callback thread, reads
 * and parses the body, and posts every outcome through the shared main-looper handler, so
 * onSuccess, onRetry and onFailure run on the UI thread. Successful bodies from the listed
 * endpoints are signature-checked and decrypted with cipherParams before they are parsed into
 * responseClass. Statuses 400 and 401 lead to blocking recovery calls, applyKey or refreshToken,
 * made on the same thread and each capped by a per-instance counter; when recovery succeeds,
 * onRetry fires. No callback is posted once isContextAlive is false.
 */
package app.account.network;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.account.comm.mvpbase.BaseData;
import com.transsion.xuanniao.account.model.data.ApplyKeyReq;
import com.transsion.xuanniao.account.model.data.CloudConfigRes;
import com.transsion.xuanniao.account.model.data.EncryptRes;
import com.transsion.xuanniao.account.model.data.ErrorExtend;
import com.transsion.xuanniao.account.model.data.LoginRes;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;

import app.account.email.AccountUtils;
import app.account.prefs.AccountPrefs;
import app.account.prefs.PrefsHelper;
import app.account.storage.AccountStore;
import app.account.storage.CipherParams;
import app.account.util.NetworkDialogHelper;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public abstract class ResponseCallback<T> implements Callback {
    public Context context;
    public Class<T> responseClass;
    public String requestTag;
    /**
     * These counters live on the instance, so their caps apply across every response handled by
     * the same callback object and never reset except errorCount.
     */
    public int refreshCount = 0;
    public int applyKeyCount = 0;
    public int errorCount = 0;
    /**
     * Passed to EncryptRes.dataJson to decrypt protected responses, and its name is passed to
     * isSafe. Callers set it to AccountStore's one CipherParams.
     */
    public CipherParams cipherParams;


    /**
     * requestTag is handed back unchanged to onSuccess and onFailure so one subclass can tell its
     * requests apart; the second constructor leaves it null.
     */
    public ResponseCallback(Context context, String requestTag, Class<T> responseClass) {
        this.requestTag = requestTag;
        this.responseClass = responseClass;
        this.context = context;
    }

    public ResponseCallback(Context context, Class<T> responseClass) {
        this.responseClass = responseClass;
        this.context = context;
    }
    @Override
    public void onFailure(Call call, IOException e) {
        Log.d("com.palm.id.log", "" + call.request().url() + "onFailure IOException response ----->" + e);
        e.printStackTrace();
        BaseData data = new BaseData();
        // Transport failures never reach onResponse. A timeout gets the timeout message and every
        // other IOException gets the no-network message, both with code 1 and both delivered
        // through postFailure.
        if (e instanceof SocketTimeoutException) {
            data.code = 1;
            data.message = context.getString(R.string.xn_request_timeout);
            postFailure(data);
        } else {
            data.code = 1;
            data.message = context.getString(R.string.xn_net_unavailable);
            postFailure(data);
        }

    }

    // Responses from these endpoints are signed and encrypted
    public static ArrayList<String> ENCRYPTED_PATHS = new ArrayList<String>();
     static {
        // In onResponse each entry is matched with startsWith against the complete request url
        // string, so a url that continues past an entry, for example with a query string, still
        // counts as encrypted.
        ENCRYPTED_PATHS.add(AccountUtils.getAccountUrl("/sdk/login/login-by-password-with-captcha"));
        ENCRYPTED_PATHS.add(AccountUtils.getAccountUrl("/sdk/account/get-profile-crypt"));
        ENCRYPTED_PATHS.add(AccountUtils.getAccountUrl("/sdk/account/update-profile-crypt"));
        ENCRYPTED_PATHS.add(AccountUtils.getAccountUrl("/sdk/account/bind-phone-email-crypt"));
        ENCRYPTED_PATHS.add(AccountUtils.getAccountUrl("/app/address/list-crypt"));
        ENCRYPTED_PATHS.add(AccountUtils.getAccountUrl("/app/address/new-crypt"));
        ENCRYPTED_PATHS.add(AccountUtils.getAccountUrl("/app/address/update-crypt"));
        ENCRYPTED_PATHS.add(AccountUtils.getAccountUrl("/sdk/login/login-by-third-crypt"));
        ENCRYPTED_PATHS.add(AccountUtils.getAccountUrl("/sdk/password/new-crypt"));
        ENCRYPTED_PATHS.add(AccountUtils.getAccountUrl("/sdk/password/reset-crypt"));
        ENCRYPTED_PATHS.add(AccountUtils.getAccountUrl("/sdk/password/change-crypt"));
        ENCRYPTED_PATHS.add(AccountUtils.getAccountUrl("/sdk/password/verify-crypt"));
        ENCRYPTED_PATHS.add(AccountUtils.getAccountUrl("/sdk/verification/verify-code-crypt"));
        ENCRYPTED_PATHS.add(AccountUtils.getAccountUrl("/client/token-crypt"));
     }
    @Override
    public void onResponse(Call call, Response response) throws IOException {
        try {
            Log.d("com.palm.id.log", "onResponse code ----->" + response.code());
            if (response.isSuccessful()) {
                // body().string() consumes the body, so each branch reads it exactly once.
                String backData = response.body().string();
                // An empty body still counts as success. onSuccess is posted with a null result, so
                // subclasses must accept null.
                if (backData != null && !"".equals(backData)) {
                    Log.d("com.palm.id.log", "" + call.request().url() + " response -----> success");
                    Gson gson = new Gson();

                    // Decryption is attempted only while AccountStore reports available; otherwise
                    // even protected endpoints are parsed as plain JSON.
                    if (AccountStore.Holder.INSTANCE.available) {
                        String url = call.request().url().toString();
                        boolean needDecrypt = false;
                        for (int i = 0; i < ENCRYPTED_PATHS.size(); i++) {
                            if (url.startsWith(ENCRYPTED_PATHS.get(i))) {
                                needDecrypt = true;
                                break;
                            }
                        }
                        if (needDecrypt) {

                            EncryptRes encryptRes = gson.fromJson(backData, EncryptRes.class);
                            // If the signature check fails, the still-encrypted body is parsed as
                            // BaseData only to keep its code, the message is replaced by the
                            // generic network error, and no result is delivered.
                            if (encryptRes.checkSign()) {
                                backData = encryptRes.dataJson(cipherParams);
                                Log.d("com.palm.id.log", "" + " response -----> checkSign success");
                                // After decryption, isSafe checks the plain text against
                                // the cipher's name. On refusal the decrypted body's code is
                                // reported with the generic message instead of a result.
                                if (!encryptRes.isSafe(backData, cipherParams == null ? null : cipherParams.name)) {
                                    Log.d("com.palm.id.log", "" + " response -----> not safe");
                                    BaseData data = gson.fromJson(backData, BaseData.class);
                                    data.message = context.getString(R.string.xn_net_unavailable);
                                    postFailure(data);
                                    return;
                                }
                            } else {
                                BaseData data = gson.fromJson(backData, BaseData.class);
                                data.message = context.getString(R.string.xn_net_unavailable);
                                postFailure(data);
                                return;
                            }
                        }
                    }
                    // The text, decrypted or not, is parsed into responseClass and handed to
                    // ResultPoster, which calls onSuccess with code 0 on the main thread.
                    T data = gson.fromJson(backData, responseClass);
                    if (isContextAlive()) {
                        HandlerHolder.InstanceHolder.instance.handler.post(new ResultPoster(this, data));
                    }
                } else {
                    Log.d("com.palm.id.log", "" + call.request().url() + " response -----> null");
                    T data = null;
                    if (isContextAlive()) {
                        HandlerHolder.InstanceHolder.instance.handler.post(new ResultPoster(this, data));
                    }
                }
            } else if (response.code() == 400) {
                String backData = response.body().string();
                Log.d("com.palm.id.log", "" + call.request().url() + " response -----> error param" + response.code() + backData);

                Gson gson = new Gson();
                BaseData data = gson.fromJson(backData, BaseData.class);

                // Two body codes trigger recovery instead of an error. 400301 calls applyKey
                // synchronously on this thread, and 400302 stores a clock offset. Any other code
                // goes straight to onFailure with the server's own message.
                int code = data.code;
                if (code == 400301) {
                    applyKey();
                } else if (code == 400302) {
                    ErrorExtend errorExtend = data.errorExtend;
                    // A 400302 response without errorExtend posts no callback at all.
                    if (errorExtend != null) {
                        errorCount++;

                        // The offset is the server's currentTime minus System.currentTimeMillis,
                        // and any difference within CloudConfigRes.getValidPeriod is stored as 0.
                        // For example, server 1,000,500 and device 1,000,000 give 500, which
                        // becomes 0 when the valid period is 1,000.
                        long timeDiff = errorExtend.currentTime - System.currentTimeMillis();
                        if (Math.abs(timeDiff) <= CloudConfigRes.getValidPeriod(context)) {
                            timeDiff = 0;
                        }

                        // The value goes under key_time_diff through the editor opened by
                        // beginEdit, and flush commits it before notifySuccess fires onRetry.
                        PrefsHelper accountPrefs = AccountPrefs.getInstance(context);
                        String key = "key_time_diff";
                        accountPrefs.beginEdit();
                        accountPrefs.editor.putLong(key, timeDiff);
                        accountPrefs.flush();
                        notifySuccess();

                        // Every 400302 fires onRetry. On the second one for this instance the
                        // generic error is also posted and the count resets to 0, so the pattern
                        // repeats: the first only onRetry, the second onRetry plus
                        // onFailure.
                        if (errorCount > 1) {
                            data.message = context.getString(R.string.xn_net_unavailable);
                            postFailure(data);
                            errorCount = 0;
                        }
                    }
                } else {
                    postFailure(data);
                }
            } else if (response.code() == 401) {
                String backData = response.body().string();
                Log.d("com.palm.id.log", "" + call.request().url() + " response ----->" + response.code() + backData);

                // The 401 body is read only for logging. Recovery is left to refreshToken, which
                // blocks this thread while it runs.
                refreshToken();
            } else {
                String backData = response.body().string();
                Gson gson = new Gson();
                BaseData data = gson.fromJson(backData, BaseData.class);
                // Any other non-2xx status keeps the body's code but replaces its message with the
                // generic error.
                data.message = context.getString(R.string.xn_net_unavailable);
                Log.d("com.palm.id.log", "" + call.request().url() + " response ----->" + backData);
                postFailure(data);
            }
        } catch (final Exception e) {
            e.printStackTrace();
            Log.d("com.palm.id.log", "" + call.request().url() + "Exception response ----->" + e.getMessage());
            BaseData data = new BaseData();
            data.code = response.code();
            data.message = context.getString(R.string.xn_net_unavailable);
            postFailure(data);
        }
    }

    /**
     * onRetry fires after token refresh, key application or the time-offset store. onSuccess
     * receives parsed results, always with code 0 through ResultPoster.
     */
    public abstract void onSuccess(int code, T result, String tag);
    public void onRetry() { }
    /**
     * The default only acts when context is a BaseActivity: it dismisses the loading indicator and
     * toasts data.message unless that is empty. It is not final, so subclasses can replace it.
     */
    public void onFailure(BaseData data, String tag) {
        if (context instanceof BaseActivity) {
            ((BaseActivity)context).dismissLoading();
            if (!TextUtils.isEmpty(data.message)) {
                ((BaseActivity)context).showToast(data.message);
            }
        }
    }
    /**
     * Liveness is checked when posting, not when the runnable later runs. Nothing is queued once
     * the context is null or its BaseActivity is finishing.
     */
    public final void postFailure(final BaseData data) {
        if (isContextAlive()) {
            HandlerHolder.InstanceHolder.instance.handler.post(new Runnable() {
                @Override
                public void run() {
                    Log.d("com.palm.id.log", "postFailed");
                    onFailure(data, requestTag);
                }
            });
        }
    }

    /**
     * Posts onRetry to the main thread under the same liveness check as postFailure.
     */
    public final void notifySuccess() {
        if (isContextAlive()) {
            HandlerHolder.InstanceHolder.instance.handler.post(new Runnable() {
                @Override
                public void run() {
                    onRetry();
                }
            });
        }
    }

    /**
     * A null context counts as dead, and a BaseActivity is alive until it is finishing. Any other
     * context, such as an application context, always counts as alive.
     */
    public final boolean isContextAlive() {
        if (context == null) {
            return false;
        }
        if (context instanceof BaseActivity) {
            return !((BaseActivity)context).isFinishing();
        }
        return true;
    }

    /**
     * From API 23 (M) on, an active network counts only if it has Wi-Fi, cellular, VPN or Ethernet
     * transport; older versions use NetworkInfo.isConnected. A missing service, network or
     * capability set, or any exception, gives false.
     */
    private static boolean isNetworkConnected(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        try {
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
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Synchronous: it blocks the calling thread, which from onResponse is OkHttp's callback
     * thread, while it posts the stored refresh token. Only the first three calls per instance do
     * anything; later calls return at once with no callback. A 2xx stores the new access and
     * refresh tokens and fires onRetry. A 400 with body code 400006 posts LoginRedirectTask, and
     * other 400 codes go to onFailure. Other statuses post the generic error.
     */
    public final void refreshToken() {
        if (refreshCount >= 3) {
            return;
        } else {
            refreshCount++;
        }
        Response response = null;
        Log.d("com.palm.id.log", " refreshToken");
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("refreshToken", AccountStore.Holder.INSTANCE.getRefreshToken());
        // When offline, an Activity context gets the network dialog and no request is sent.
        if (isNetworkConnected(context)) {
            response = new ApiClient().executePost(context, AccountUtils.getAccountUrl("/sdk/login/refresh-token"), hashMap);
        } else {
            if (context instanceof Activity) {
                NetworkDialogHelper.INSTANCE.showNetworkDialog(context);
            }
        }

        try {
            if (response.isSuccessful()) {
                String backData = response.body().string();
                Log.d("com.palm.id.log", " refreshToken -----> isSuccessful");
                Gson gson = new Gson();
                LoginRes.SdkToken data = gson.fromJson(backData, LoginRes.SdkToken.class);
                AccountStore.Holder.INSTANCE.saveToken(data.accessToken);
                AccountStore.Holder.INSTANCE.saveRefreshToken(data.refreshToken);
                notifySuccess();
            } else if (response.code() == 400) {
                String backData = response.body().string();
                Log.d("com.palm.id.log", " refreshToken -----> ERROR_PARAM" + backData);
                Gson gson = new Gson();
                BaseData data = gson.fromJson(backData, BaseData.class);
                Log.d("com.palm.id.log", " refreshToken -----> data.code " + data.code);
                if (data.code == 400006) {
                    HandlerHolder.InstanceHolder.instance.handler.post(new LoginRedirectTask(this));
                } else {
                    postFailure(data);
                }
            } else {
                throw new IOException("refreshToken status " + response.code());
            }
        } catch (Exception e) {
            e.printStackTrace();
            BaseData data = new BaseData();
            data.code = response == null ? 1 : response.code();
            data.message = context.getString(R.string.xn_net_unavailable);
            postFailure(data);
            Log.d("com.palm.id.log", " refreshToken ----->" + e.getMessage());
        } finally {
            if (response != null) response.close();
        }
    }

    /**
     * Sends this device's public key to the server. publicKey1061 and keyId come from
     * AccountStore's signature helpers, and deviceId comes from AccountUtils. It has the same
     * three-call cap and blocking behaviour as refreshToken. A 2xx fires onRetry, a 400 forwards
     * the server's BaseData to onFailure, and other statuses post the generic error.
     */
    public final void applyKey() {
        if (applyKeyCount >= 3) {
            return;
        } else {
            applyKeyCount++;
        }
        Response response = null;
        ApplyKeyReq req = new ApplyKeyReq();
        req.publicKey1061 = AccountStore.Holder.INSTANCE.getSignatureKeyBase64(context);
        req.keyId = AccountStore.Holder.INSTANCE.getSignatureHash(context);
        req.deviceId = AccountUtils.getDeviceId(context);
        if (isNetworkConnected(context)) {
            response = new ApiClient().executePost(context, AccountUtils.getAccountUrl("/sdk/config/apply-key"), req);
        } else {
            if (context instanceof Activity) {
                NetworkDialogHelper.INSTANCE.showNetworkDialog(context);
            }
        }

        try {
            if (response.isSuccessful()) {
                Log.d("com.palm.id.log", "applyKey -----> isSuccessful");
                notifySuccess();
            } else if (response.code() == 400) {
                String backData = response.body().string();
                Log.d("com.palm.id.log", " applyKey -----> ERROR_PARAM" + backData);
                Gson gson = new Gson();
                BaseData data = gson.fromJson(backData, BaseData.class);
                Log.d("com.palm.id.log", " applyKey -----> data.code " + data.code);
                postFailure(data);
            } else {
                throw new IOException("applyKey status " + response.code());
            }
        } catch (Exception e) {
            e.printStackTrace();
            BaseData data = new BaseData();
            data.code = response == null ? 1 : response.code();
            data.message = context.getString(R.string.xn_net_unavailable);
            postFailure(data);
            Log.d("com.palm.id.log", " applyKey ----->" + e.getMessage());
        } finally {
            if (response != null) response.close();
        }
    }
}
