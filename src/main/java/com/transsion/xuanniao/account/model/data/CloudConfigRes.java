/*
 * Models the cloud configuration response and offers static readers over a copy of it stored as
 * JSON under key_cloud_config in the AccountPrefs preferences. Every reader reparses that JSON
 * with Gson on each call, so nothing is held in memory and results always reflect the latest
 * stored write. Entries are located by their int type through getConfig, and values come from each
 * entry's loosely typed configMap. Privacy consent is tracked by comparing the cloud's version
 * numbers with the ones recorded under privacy_version and user_agreement_version, which
 * privacyAgree overwrites.
 */
package com.transsion.xuanniao.account.model.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.transsion.xuanniao.account.R;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

public class CloudConfigRes implements Serializable {
    /**
     * These are type codes matched against ConfigItem.type: 8 carries remainTime, 14 carries the
     * support list, 15 carries the privacy versions and 7 carries the capture-open flag.
     */
    public static final int TYPE_CODE_REMAIN_TIME = 8;

    public static final int TYPE_SUPPORT_LIST = 14;

    public static final int TYPE_PRIVACY_UPDATE = 15;

    public static final int TYPE_CAPTURE_OPEN = 7;
    public static final String UNIT_HOUR = "hour";
    public static final String UNIT_TIMES = "times";
    /**
     * needRefresh subtracts this value from System.currentTimeMillis, so it is treated as the
     * epoch-millisecond moment the stored copy dates from.
     */
    public long timeStamp;
    public String versionId;
    public String versionName;
    public long sysTime;
    public long validPeriod;
    public ArrayList<ConfigItem> cloudClientConfigs;

    public static class ConfigItem implements Serializable {
        public String configId;
        public String configName;
        public int type;
        public String typeName;
        /**
         * Values are whatever Gson produced for the JSON. The readers turn them into text with
         * String.valueOf before parsing or comparing, and a missing key becomes the text "null".
         */
        public HashMap<String, Object> configMap;
    }

    public static class Condition implements Serializable {
        public int range;
        public String unit;
    }

    /**
     * Returns the stored validPeriod, or 1000 * 60 = 60000 when nothing is stored. A stored config
     * without the field yields 0, because a long field defaults to 0.
     */
    public static long getValidPeriod(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE);
        String json = prefs.getString("key_cloud_config", "");
        if (!TextUtils.isEmpty(json)) {
            CloudConfigRes config = new Gson().fromJson(json, CloudConfigRes.class);
            return config.validPeriod;
        }
        return 1000 * 60;
    }

    /**
     * Only the first type-8 item is consulted, since the loop returns there even when that item
     * lacks a map or the remainTime key. That case, no type-8 item at all, and nothing stored all
     * return 100.
     */
    public static int getCount(Context context) {
        ArrayList<ConfigItem> configItems = getCloudClientConfigs(context);
        if (configItems != null) {
            for (int i = 0; i < configItems.size(); i++) {
                if (TYPE_CODE_REMAIN_TIME == configItems.get(i).type) {
                    if (configItems.get(i).configMap != null && configItems.get(i).configMap.containsKey("remainTime")) {
                        String timeStr = String.valueOf(configItems.get(i).configMap.get("remainTime"));
                        return new BigDecimal(timeStr).intValueExact(); // Gson gives numbers as 60.0
                    }
                    return 100;
                }
            }
        }
        return 100;
    }

    /**
     * Returns null when nothing is stored; otherwise it returns whatever list the JSON held, which
     * is also null if the field was absent.
     */
    private static ArrayList<ConfigItem> getCloudClientConfigs(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE);
        String json = prefs.getString("key_cloud_config", "");
        if (!TextUtils.isEmpty(json)) {
            CloudConfigRes config = new Gson().fromJson(json, CloudConfigRes.class);
            return config.cloudClientConfigs;
        }
        return null;
    }

    /**
     * Returns true when either cloud version is numerically greater than the recorded one. Until
     * privacyAgree writes values, the recorded versions default to bundled string resources.
     * Example: a cloud privacyVersion of "3" against a recorded "2" gives 3 > 2, so the result is
     * true. A missing cloud key converts to 0.
     */
    public static boolean privacyNeedAgree(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE);
        ConfigItem configItem = getConfig(context, TYPE_PRIVACY_UPDATE);
        if(configItem!=null && configItem.configMap!=null){
            String privacyVer = String.valueOf(configItem.configMap.get("privacyVersion"));
            String userAgreementVer = String.valueOf(configItem.configMap.get("userAgreementVersion"));
            boolean privacyChanged = conversionVersion(privacyVer) > conversionVersion(prefs.getString("privacy_version", context.getString(R.string.xn_privacy_version)));
            boolean agreementChanged = conversionVersion(userAgreementVer) > conversionVersion(prefs.getString("user_agreement_version", context.getString(R.string.xn_user_agreement_version)));
            return privacyChanged || agreementChanged;
        }
        return false;
    }

    /**
     * A linear scan that returns the first item whose type matches; later items with the same type
     * are never reached.
     */
    private static ConfigItem getConfig(Context context, int type) {
        ArrayList<ConfigItem> configItems = getCloudClientConfigs(context);
        if (configItems != null) {
            for (int i = 0; i < configItems.size(); i++) {
                if (type == configItems.get(i).type) {
                    return configItems.get(i);
                }
            }
        }
        return null;
    }

    /**
     * Records the current cloud versions as agreed, so privacyNeedAgree stays false until the
     * cloud raises a version again. It does nothing when no type-15 item with a map is stored.
     */
    public static void privacyAgree(Context context){
        SharedPreferences prefs = context.getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE);
        ConfigItem configItem = getConfig(context, TYPE_PRIVACY_UPDATE);
        if (configItem!=null && configItem.configMap!=null){
            String privacyVer = String.valueOf(configItem.configMap.get("privacyVersion"));
            String userAgreementVer = String.valueOf(configItem.configMap.get("userAgreementVersion"));
            // Both versions go through one editor, so the single apply() writes them together,
            // asynchronously.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("privacy_version", privacyVer);
            if (editor == null) {
                editor = prefs.edit();
            }
            editor.putString("user_agreement_version", userAgreementVer);
            if (editor != null) {
                editor.apply();
            }
        }
    }

    /**
     * Returns the raw privacyVersion value of the type-15 item as text, or "" when that item or
     * its map is missing.
     */
    public static String privacyVersion(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE);
        ConfigItem configItem = getConfig(context, TYPE_PRIVACY_UPDATE);
        if(configItem!=null && configItem.configMap!=null){
            String privacyVer = String.valueOf(configItem.configMap.get("privacyVersion"));
            return privacyVer;
        }
        return "";
    }

    /**
     * Parses a whole-number version. Null, empty, or non-integer text such as "1.2" logs the parse
     * failure and yields 0, so such versions compare as 0.
     */
    private static int conversionVersion(String ver) {
        int version = 0;
        if (!TextUtils.isEmpty(ver)) {
            try {
                version = new BigDecimal(ver).intValueExact(); // "3" or, from Gson, "3.0"
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return version;
    }

    /**
     * Returns true when nothing is stored or the stored timeStamp is at least 86400000 ms (24
     * hours) old. For example, a timeStamp 90000000 ms in the past gives 90000000 >= 86400000, so
     * the result is true. A timeStamp in the future gives a negative diff and false.
     */
    public static boolean needRefresh(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE);
        String json = prefs.getString("key_cloud_config", "");
        if (!TextUtils.isEmpty(json)) {
            CloudConfigRes config = new Gson().fromJson(json, CloudConfigRes.class);
            long diff = System.currentTimeMillis() - config.timeStamp;
            return diff >= 86400000L;
        }
        return true;
    }

    /**
     * Returns the versionId of the stored config, or "" when nothing is stored; a stored config
     * without the field gives null.
     */
    public static String getVersion(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE);
        String json = prefs.getString("key_cloud_config", "");
        if (!TextUtils.isEmpty(json)) {
            CloudConfigRes config = new Gson().fromJson(json, CloudConfigRes.class);
            return config.versionId;
        }
        return "";
    }

    /**
     * Returns true only when the type-7 item's capture-open value equals the String "true". Any
     * value that is not that exact string, or a missing item, map or key, yields false.
     */
    public static boolean captureOpen(Context context) {
        ConfigItem configItem = getConfig(context, TYPE_CAPTURE_OPEN);
        if (configItem != null && configItem.configMap != null && configItem.configMap.containsKey("capture-open")) {
            Object value = configItem.configMap.get("capture-open");
            return "true".equals(value);
        }
        return false;
    }

    /**
     * Returns the type-14 item's support value as text, with every occurrence of one fixed
     * comma-and-space-prefixed entry removed. Without that item, map or key, it returns a fixed
     * comma-separated pair.
     */
    public static String support(Context context) {
        ConfigItem configItem = getConfig(context, TYPE_SUPPORT_LIST);
        if (configItem != null && configItem.configMap != null && configItem.configMap.containsKey("support")) {
            String value = String.valueOf(configItem.configMap.get("support"));
            value = value.replace(", Carlcare Account", "");
            return value;
        }
        return "Hi Account,X Account";
    }

}
