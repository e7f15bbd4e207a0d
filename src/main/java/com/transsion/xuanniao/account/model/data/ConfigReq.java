/*
 * Builds a description of the device and app. generateReq fills each field from its own source:
 * system properties read through reflection, the telephony operator code, the locale, Build
 * constants, the package manager, connectivity state, the stored account, a content provider for
 * the CPU id, and SdkConfig. Fields it cannot resolve stay null, except network, which falls back
 * to "none". businessGroup is always empty, and openId and versionId are never set here.
 */
package com.transsion.xuanniao.account.model.data;

import seltalio.auth.SdkConfig;
import app.account.storage.AccountStore;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.transsion.core.deviceinfo.DeviceInfo;

import java.io.Serializable;
import java.lang.reflect.Method;

public class ConfigReq implements Serializable {
    public String osVersion;
    public String mcc;
    public String gaid;
    public String network;
    public String language;
    public String cpuId;
    public String brand;
    public String androidVersion;
    public String appVersion;
    public String buildNumber;
    public String accountId;
    public String businessGroup;
    public String openId;
    public String appId;
    public String versionId;

    public static ConfigReq generateReq(Context context) {
        ConfigReq cloudReq = new ConfigReq();
        cloudReq.osVersion = getOsVersion();
        cloudReq.gaid = DeviceInfo.getGAId();
        // mcc and language are null when context is null.
        cloudReq.mcc = context == null ? null : getOperatorMcc(context);
        // This is the primary locale's language code, lowercased, for example "en".
        cloudReq.language = context == null ? null : context.getResources().getConfiguration().locale.getLanguage().toLowerCase();
        cloudReq.brand = Build.BRAND;
        cloudReq.androidVersion = Build.VERSION.RELEASE;
        cloudReq.buildNumber = Build.DISPLAY;
        cloudReq.businessGroup = "";
        if (context!=null){
            String packageName = context.getPackageName();
            // If the package lookup throws, versionName stays "", so appVersion becomes "" rather
            // than null. Without a context, appVersion stays null.
            String versionName = "";
            try {
                versionName = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
            } catch (Exception e) {
                e.printStackTrace();
            }
            cloudReq.appVersion = versionName;
        }
        NetworkInfo networkInfo = null;
        // The value stays "none" when there is no connectivity manager or the active network is
        // missing or unavailable.
        String networkState = "none";
        ConnectivityManager connManager = context == null ? null : (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager != null) {
            networkInfo = connManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isAvailable()) {

                NetworkInfo wifiNetworkInfo =
                        connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                NetworkInfo.State state;
                // Wi-Fi wins whenever its state is CONNECTED or CONNECTING, even if mobile data is
                // also up.
                if (wifiNetworkInfo != null &&
                        null != (state = wifiNetworkInfo.getState()) &&
                        (state == NetworkInfo.State.CONNECTED ||
                                state == NetworkInfo.State.CONNECTING)) {
                    networkState = "wifi";
                } else {
                    NetworkInfo mobileNetworkInfo =
                            connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                    if (mobileNetworkInfo != null) {
                        NetworkInfo.State mobileState = mobileNetworkInfo.getState();
                        String subClassName = mobileNetworkInfo.getSubtypeName();
                        if (mobileState != null &&
                                (mobileState == NetworkInfo.State.CONNECTED ||
                                        mobileState == NetworkInfo.State.CONNECTING)) {
                            // The generation comes from the active network's subtype, while the
                            // connection state and subtype name come from the mobile network
                            // entry.
                            switch (networkInfo.getSubtype()) {
                                case TelephonyManager.NETWORK_TYPE_EDGE:
                                case TelephonyManager.NETWORK_TYPE_GPRS:
                                case TelephonyManager.NETWORK_TYPE_CDMA:
                                case TelephonyManager.NETWORK_TYPE_1xRTT:
                                case TelephonyManager.NETWORK_TYPE_IDEN:
                                    networkState = "2G";
                                    break;
                                case TelephonyManager.NETWORK_TYPE_UMTS:
                                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                                case TelephonyManager.NETWORK_TYPE_HSDPA:
                                case TelephonyManager.NETWORK_TYPE_HSPA:
                                case TelephonyManager.NETWORK_TYPE_HSUPA:
                                case TelephonyManager.NETWORK_TYPE_EHRPD:
                                case TelephonyManager.NETWORK_TYPE_HSPAP:
                                    networkState = "3G";
                                    break;
                                case TelephonyManager.NETWORK_TYPE_LTE:
                                    networkState = "4G";
                                    break;
                                // Unlisted subtypes count as 3G only when the subtype name is
                                // TD-SCDMA, WCDMA or CDMA2000, compared case-insensitively. Every
                                // other unlisted subtype reports "5G".
                                default:
                                    if (subClassName.equalsIgnoreCase("TD-SCDMA") ||
                                            subClassName.equalsIgnoreCase("WCDMA") ||
                                            subClassName.equalsIgnoreCase("CDMA2000")) {
                                        networkState = "3G";
                                    } else {
                                        networkState = "5G";
                                    }
                            }
                        }
                    }
                }
            }
        }
        cloudReq.network = networkState;
        // accountId stays null when no account is stored.
        AccountRes account = AccountStore.Holder.INSTANCE.getAccount();
        if (account!=null){
            cloudReq.accountId = account.xuanniaoId;
        }
        // cpuId is null whenever the provider lookup yields nothing.
        cloudReq.cpuId = context == null ? null : getCpuId(context);
        cloudReq.appId = SdkConfig.INSTANCE.appName;
        return cloudReq;
    }

    /**
     * Prefers ro.tranos.version and falls back to ro.os_product.version when the first is null or
     * empty. The fallback is returned as-is, so it may itself be empty or null.
     */
    public static String getOsVersion() {
        String osVersion = SystemPropertiesGet("ro.tranos.version");
        if (!TextUtils.isEmpty(osVersion)) {
            return osVersion;
        }
        osVersion =SystemPropertiesGet("ro.os_product.version");
        return osVersion;
    }

    /**
     * Calls the hidden android.os.SystemProperties.get(String) through reflection. A reflection
     * failure is logged and gives null, while an unset property comes back as an empty string.
     */
    public static String SystemPropertiesGet(String key) {
        String value = null;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            value = (String) (get.invoke(null, key));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return  value;
    }

    /**
     * getNetworkOperator returns the MCC followed by the MNC, and the first three characters are
     * the MCC; for example, "62130" gives "621". Empty or shorter values give null.
     */
    public static String getOperatorMcc(Context context){
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String networkOperator = telephonyManager.getNetworkOperator();
        if (!TextUtils.isEmpty(networkOperator)  && networkOperator.length() > 2){
            return networkOperator.substring(0,3);
        }
        return null;
    }

    /**
     * Reads the cpuid column from the first row of a device-info content provider. It returns null
     * when the provider is absent, returns no rows, or throws, and it closes any cursor it opened
     * that is still open.
     */
    @SuppressLint("all")
    public static String getCpuId(Context context) {
        String mediatekID = null;
        ContentResolver cr = context.getContentResolver();

        Uri customUri = Uri.parse("content://com.hoffnung.DeviceInfoProvider");
        Cursor c = null;
        // Any exception from the query or the column read is swallowed, leaving the result null.
        try {
            c = cr.query(customUri, null, null, null, null);
            if(c != null && c.getCount() > 0){
                c.moveToFirst();
                mediatekID = c.getString(c.getColumnIndex("cpuid"));
            }
        }catch (Exception e){

        } finally {
            if (c!=null && !c.isClosed()){
                c.close();
            }
        }
        return mediatekID;
    }

}
