/*
 * Registers an account provider with XNManager once, when this class is initialized, so the SDK
 * can call back into the app. The provider keeps login state in the "is_logged_in" flag of the
 * "AccountPrefs" preferences and in the AccountStore singleton. applyKey picks the server mode and
 * uploads the signing key while it is not yet marked uploaded. setToken writes the flag and
 * notifies observers, and isLogged and getAccountInfo read the state back. Token refresh, silent
 * login and silent logout are handed to AuthManager.
 */
package com.transsion.xuanniao.account.api;

import seltalio.auth.AuthManager;
import seltalio.auth.SdkConfig;
import app.account.email.AccountUtils;
import app.account.network.NetworkRequester;
import app.account.network.ResponseCallback;
import app.account.provider.AccountNotifier;
import app.account.provider.ProviderUris;
import app.account.storage.AccountStore;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.transsion.palmsdk.PalmConstants;
import com.transsion.palmsdk.account.XNManager;
import com.transsion.xuanniao.account.comm.mvpbase.BaseData;
import com.transsion.xuanniao.account.model.data.AccountRes;
import com.transsion.xuanniao.account.model.data.ApplyKeyReq;
import com.transsion.xuanniao.account.model.data.Config;

import java.io.Serializable;

import tech.palm.lib.athena.AthenaImpl;
import tech.palm.lib.net.BaseModeApp;

public class PalmInitialize implements Serializable {

    static {
        XNManager.getInstance().setAccountProvider(new XNManager.AccountProvider() {

            @Override
            public void applyKey(Context context, String appName, boolean revoke) {
                try {
                    // A revoke request always forces test mode; otherwise the
                    // debug.palmsdk.test_mode system property decides, defaulting to false.
                    boolean mode = revoke;

                    if (mode) {
                        mode = true;
                    } else {
                        mode = AccountUtils.getSystemBooleanProperty(context, "debug.palmsdk.test_mode", false);
                    }

                    // switch both network layers to the test server
                    if (mode) {
                        // Both layers get mode 2 so they point at the same server; nothing here
                        // resets them when mode is false.
                        BaseModeApp.MODE = 2;
                        PalmConstants.SERVER_MODE = 2;
                    }
                } catch (Exception e) {
                    // A failure reading the property is only logged, and the method goes on to the
                    // key upload.
                    Log.d("com.palm.id.log", Log.getStackTraceString(e));
                }

                // appName is stored before the upload check, so it is set even when no upload
                // follows.
                SdkConfig.INSTANCE.appName = appName;
                // An upload is tried only while the store is available and its config does not yet
                // mark the key uploaded, so each call repeats the attempt until onSuccess records
                // it.
                if (AccountStore.Holder.INSTANCE.available && !AccountStore.Holder.INSTANCE.isKeyUploaded()) {
                    ConnectivityManager connectivityManager = null;
                    if (null != context) {
                        connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                    }
                    boolean connected = false;
                    if (null != connectivityManager) {
                        boolean network = false;
                        NetworkCapabilities capabilities;
                        try {
                            // From API 23 the active network's transports decide: Wi-Fi, cellular,
                            // Ethernet or VPN count as online. A missing network or capability set
                            // ends applyKey at once, as does missing NetworkInfo on older
                            // releases.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                Network connectivityManagerActiveNetwork = connectivityManager.getActiveNetwork();
                                if (null != connectivityManagerActiveNetwork) capabilities = connectivityManager.getNetworkCapabilities(connectivityManagerActiveNetwork);
                                else {
                                    return;
                                }

                                if (null == capabilities) {
                                    return;
                                }
                                network = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ||
                                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
                            } else {
                                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                                if (null != networkInfo) network = networkInfo.isConnected();
                                else return;
                            }
                        } catch (Exception e) {
                            // Any error while querying connectivity is printed and abandons the
                            // upload for this call.
                            e.printStackTrace();
                            return;
                        }

                        // Stays false when no ConnectivityManager could be obtained, for example
                        // with a null context, so nothing is sent.
                        connected = network;
                    }
                    //连上网络后上传秘钥
                    if (connected) {
                        // The request carries the base64 signature key, its hash as keyId and the
                        // device id, and is posted to /sdk/config/apply-key.
                        ApplyKeyReq request = new ApplyKeyReq();
                        request.publicKey1061 = AccountStore.Holder.INSTANCE.getSignatureKeyBase64(context);
                        request.keyId = AccountStore.Holder.INSTANCE.getSignatureHash(context);
                        ResponseCallback<BaseData> callback = new ResponseCallback<BaseData>(context, "", BaseData.class) {

                            @Override
                            public void onRetry() {

                            }

                            @Override
                            public void onSuccess(int status, BaseData data, String message) {
                                // Only a success marks the key uploaded; a failure leaves the flag
                                // unset, so the next applyKey repeats the upload.
                                Config config = new Config();
                                config.isKeyUploaded = true;
                                AccountStore.Holder.INSTANCE.saveConfig(config);
                            }
                        };
                        NetworkRequester networkRequester = new NetworkRequester(context);
                        request.deviceId = AccountUtils.getDeviceId(context);
                        networkRequester.fetch("/sdk/config/apply-key", request, callback);
                    }
                }
            }

            @Override
            public boolean isLogged(Context context) {
                // Returns the stored flag whatever happens below; when logged in, the account's
                // xuanniaoId is added to AthenaImpl's headers, and any error there is swallowed.
                boolean login = context.getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE).getBoolean("is_logged_in", false);
                if (login) {
                    try {
                        AccountRes res = AccountStore.Holder.INSTANCE.getAccount();
                        if (res != null) {
                            AthenaImpl.getInstance(context).addHeadAccountId(res.xuanniaoId);
                        }
                    } catch (Exception ignored) {
                    }
                }
                return login;
            }

            @Override
            public void refreshToken(Context context) {
                try {
                    // A missing key_refresh_time reads as 0, so the first call always refreshes;
                    // Math.abs also makes a saved time more than a week in the future trigger a
                    // refresh.
                    long keyRefreshTime = context.getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE).getLong("key_refresh_time", 0);
                    // refresh once the last refresh is more than seven days away
                    if (604800000L < Math.abs(System.currentTimeMillis() - keyRefreshTime)) {
                        AuthManager.getInstance().refreshLocalToken(context, false);
                    }
                } catch (Exception e) {
                    Log.d("com.palm.id.log", Log.getStackTraceString(e));
                }
            }

            @Override
            public void setToken(Context context, String token, String privateToken) {
                // Both tokens are saved as passed, before the login flag is derived.
                AccountStore.Holder.INSTANCE.saveToken(token);
                AccountStore.Holder.INSTANCE.saveRefreshToken(privateToken);
                // Logged in means a non-null, non-empty token, so a null or empty token records a
                // logout.
                boolean isLogin = token != null && token.length() > 0;
                SharedPreferences.Editor editor = context.getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE).edit().putBoolean("is_logged_in", isLogin);
                if (editor != null) {
                    editor.apply();
                }
                // Observers of ProviderUris.settingUri receive notify=true and an is_login that
                // matches the flag just written.
                Bundle bundle = new Bundle();
                bundle.putBoolean("notify", true);
                bundle.putBoolean("is_login", isLogin);
                AccountNotifier.notifyAccountChanged(context, ProviderUris.settingUri, bundle);
            }

            @Override
            public String getAccountInfo(Context context) {
                // Serializes the whole AccountRes with Gson, and returns null when no account is
                // stored.
                AccountRes account = AccountStore.Holder.INSTANCE.getAccount();
                if (null != account) {
                    Gson gson = new Gson();
                    return gson.toJson(account);
                }
                return null;
            }

            @Override
            public void silentLogin(Context context, String token) {
                // The token goes to AuthManager.authorize; exceptions are logged, not thrown, so
                // callers get no failure signal.
                try {
                    AuthManager.getInstance().authorize(context, token);
                } catch (Exception e) {
                    Log.d("com.palm.id.log", Log.getStackTraceString(e));
                }
            }

            @Override
            public void silentLogout(Context context, boolean isLogout) {
                try {
                    // isLogout is passed straight to AuthManager.logout, and errors are logged and
                    // dropped as in silentLogin.
                    AuthManager.getInstance().logout(context, isLogout);
                } catch (Exception e) {
                    Log.d("com.palm.id.log", Log.getStackTraceString(e));
                }
            }
        });
    }
}
