/*
 * Static helpers for an account module, grouped by job: broadcasting ID changes, getting and
 * caching a device ID, building JSON status summaries from the cached account and the cloud-sync
 * provider, masking and checking phone numbers, emails and passwords, file and bitmap I/O, RSA
 * encryption and signature checks, and the logout and set-password flows. The methods share no
 * fields. They share state only through the "AccountPrefs" preferences file and the AccountStore
 * singleton. logout writes the "is_logged_in" flag that getAccountCompletionLevel reads, so after
 * logout the completion level is 0.
 */
package app.account.email;

import app.account.storage.AccountStore;
import app.account.provider.AccountNotifier;
import app.account.password.dialog.SetPasswordListener;
import app.account.password.dialog.SkipPasswordListener;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.WindowManager;

import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.transsion.core.deviceinfo.DeviceInfo;
import com.transsion.widgetslib.dialog.PromptDialog;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.model.data.AccountRes;
import com.transsion.xuanniao.account.model.data.LoginThirdReq;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;

import tech.palm.lib.athena.AthenaImpl;
import tech.palm.lib.net.UrlHost;
import tech.palm.lib.utils.CloudUtils;
import tech.palm.lib.utils.CommonUtils;

public class AccountUtils {

    /**
     * The bundle's extras are copied first and "is_local" is put after them, so the flag always
     * overrides any "is_local" key in the bundle. A local broadcast only reaches receivers in this
     * process; otherwise the intent goes to the whole system.
     */
    public static void sendIdChangeBroadcast(Context context, Bundle bundle, boolean isLocal) {
        Intent intent = new Intent("intent.action.PALM_ID_CHANGE");
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        intent.putExtra("is_local", isLocal);
        if (isLocal) {
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        } else {
            context.sendBroadcast(intent);
        }
    }

    /**
     * Plain concatenation with no separator, so the path must bring its own leading slash if the
     * host has none.
     */
    public static String getAccountUrl(String path) {
        return UrlHost.getAccountHost() + path;
    }

    /**
     * Integer.toHexString sign-extends negative bytes, so the last two hex digits are kept and
     * single digits get a leading zero. For example, bytes {5, -128} give "5" then "ffffff80",
     * which produce "05:80".
     */
    public static String bytesToHexColon(byte[] bytes) {
        StringBuilder str = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            String end = Integer.toHexString(bytes[i]);
            int len = end.length();
            if (len == 1) {
                end = "0" + end;
            }
            if (len > 2) {
                end = end.substring(len - 2, len);
            }
            str.append(end.toUpperCase());
            if (i < bytes.length - 1) {
                str.append(':');
            }
        }
        return str.toString();
    }

    /**
     * The ID is resolved once and then persisted, so later calls return the same value. The
     * fallback chain is the cloud device info, then the advertising ID, then a random UUID.
     */
    public static String getDeviceId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE);
        String deviceId = prefs.getString("key_device_id", "");
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = CloudUtils.getDeviceInfo(context).getDeviceId();
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = DeviceInfo.getGAId();
            }
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = UUID.randomUUID().toString();
            }

            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("key_device_id", deviceId);
            editor.apply();
        }
        return deviceId;
    }

    /**
     * The current window flags are read first, so the window is only changed when FLAG_SECURE
     * actually needs adding or clearing.
     */
    public static void setSecureFlag(Activity context, boolean isSecure) {
        if (isSecure) {
            if ((context.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) == 0) {
                context.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }
        } else {
            if ((context.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0) {
                context.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
            }
        }
    }

    /**
     * MATCH_DEFAULT_ONLY counts only activities that accept CATEGORY_DEFAULT, which is what an
     * implicit startActivity with this action needs.
     */
    public static boolean isIntentResolvable(Context context, String action) {
        Intent intent = new Intent(action);
        List listAvilible = context.getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        if (listAvilible.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * A null account gives "" rather than "{}". Each key maps to 1 or 0. "IC" is inverted: it is 1
     * when no username modifications remain. HashMap gives no fixed key order in the JSON.
     */
    public static String buildSecurityStatusJson(AccountRes account) {
        if (null == account) {
            return "";
        }
        HashMap<String, Integer> map = new HashMap<>();
        Gson gson = new Gson();
        map.put("AS", TextUtils.isEmpty(account.avatarUrl) ? 0 : 1);
        map.put("IC", account.usernameModifyRemainTimes > 0 ? 0 : 1);
        map.put("NE", TextUtils.isEmpty(account.fullName) ? 0 : 1);
        map.put("SS", account.getGender() == -1 ? 0 : 1);
        map.put("BS", TextUtils.isEmpty(account.birthday) ? 0 : 1);
        map.put("CS", TextUtils.isEmpty(account.state) ? 0 : 1);
        map.put("SN", TextUtils.isEmpty(account.signature) ? 0 : 1);
        map.put("DS", account.haveAddress ? 1 : 0);
        map.put("NN", TextUtils.isEmpty(account.nickname) ? 0 : 1);
        return gson.toJson(map);
    }

    /**
     * The result is 0 when there is no cached account or the logged-in flag is false, whichever is
     * checked first.
     */
    public static int getAccountCompletionLevel(Context context) {
        AccountRes account = AccountStore.Holder.INSTANCE.getAccount();
        if (null == account) {
            return 0;
        }
        SharedPreferences sp = context.getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE);
        if (!sp.getBoolean("is_logged_in", false)) {
            return 0;
        }
        /*昵称、头像、密码齐全，手机号或邮箱至少有一个，且云同步已开启时返回1，否则返回2*/
        if (TextUtils.isEmpty(account.nickname) || TextUtils.isEmpty(account.avatarUrl) || !account.existPassword
                || (TextUtils.isEmpty(account.phone) && TextUtils.isEmpty(account.email))
                || !CloudUtils.isCloudSyncOn(context)) {
            return 2;
        }
        return 1;
    }

    /**
     * Only categories 1, 2 and 3 are mapped, and any other category row is ignored. A sync_state
     * of exactly "true" gives 1 and anything else gives 0. If a category repeats, the last row
     * wins. A null cursor gives "{}".
     */
    @SuppressLint("all")
    public static String getCloudSyncSwitchesJson(Context context) {
        HashMap<String, Integer> map = new HashMap<>();
        Cursor cursor = CloudUtils.getAllCloudSyncState(context);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String syncState = cursor.getString(cursor.getColumnIndex("sync_state"));
                int category = Integer.parseInt(cursor.getString(cursor.getColumnIndex("category")));
                if (category == 1) {
                    map.put("Contacts", "true".equals(syncState) ? 1 : 0);
                } else if (category == 2) {
                    map.put("Block", "true".equals(syncState) ? 1 : 0);
                } else if (category == 3) {
                    map.put("WLAN", "true".equals(syncState) ? 1 : 0);
                }
            }
            cursor.close();
        }
        Gson gson = new Gson();
        return gson.toJson(map);
    }

    /**
     * Returns 1 for a non-empty string, and 0 for null or "".
     */
    public static int getNonEmptyFlag(String value) {
        if (TextUtils.isEmpty(value)) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Any type other than the Facebook constant, including unknown values, maps to "GG".
     */
    public static String getLoginTypeName(int loginType) {
        if (loginType == LoginThirdReq.FACEBOOK_TYPE)
            return "FB";
        else {
            return "GG";
        }
    }

    /**
     * An existing file is deleted first; otherwise missing parent directories are created. PNG is
     * lossless, so the quality argument has no effect. I/O failures are only printed, so the
     * caller gets no sign that the write failed.
     */
    public static void saveBitmapAsPng(String filePath, Bitmap bitmap) {
        File file = new File(filePath);
        if (file.exists()) {
            file.delete();
        } else {
            File parent = file.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
        }
        try (FileOutputStream fos = new FileOutputStream(file)) {
            if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
                fos.flush();
                fos.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns null for null or "". BitmapFactory also returns null when the bytes are not a
     * decodable image.
     */
    public static Bitmap decodeBase64Bitmap(String base64Image) {
        if (TextUtils.isEmpty(base64Image)) {
            return null;
        }
        byte[] decodedString = Base64.decode(base64Image, Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
    }

    /**
     * A null x fails isInstance, so it gives null just like an object of the wrong type.
     */
    public static <T> T castIfInstance(Object x, Class<T> clazz) {
        return clazz.isInstance(x) ? clazz.cast(x) : null;
    }

    /**
     * Uses the device's default time zone and locale.
     */
    public static int getCurrentYear() {
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.YEAR);
    }

    /**
     * 递归删除文件夹和文件夹里面的文件
     */
    public static void deleteRecursively(File file) {
        // Only existing directories are acted on, so a plain file passed in directly is left in
        // place. Children are emptied depth-first so that each directory is empty when it is
        // deleted.
        if (file.exists() && file.isDirectory()) {
            for (File child : file.listFiles()) {
                if (child.isFile()) {
                    child.delete();
                } else if (child.isDirectory()) {
                    deleteRecursively(child);
                }
            }
            file.delete();
        }
    }

    /**
     * With a country-code dash, "86-13812345678" becomes "+86 138***78". Numbers shorter than six
     * characters are returned unmasked.
     */
    public static String maskPhone(String phone) {
        try {
            if (null == phone) {
                return "";
            }
            // An input such as "86-" splits into one element, so strings[1] throws and the catch
            // returns the input unchanged.
            if ("".equals(phone)) return "";
            if (phone.contains("-")) {
                String[] strings = phone.split("-");
                if (strings[1].length() < 6) {
                    return "+" + strings[0] + " " + strings[1];
                }
                return "+" + strings[0] + " " + strings[1].substring(0, 3) + "***" + strings[1].substring(strings[1].length() - 2);
            } else {
                if (phone.length() < 6) return phone;
                return phone.substring(0, 3) + "***" + phone.substring(phone.length() - 2);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return phone;
        }
    }

    /**
     * "86-12345" becomes "+86 12345". Input without a dash is returned as is.
     */
    public static String formatPhone(String phone) {
        try {
            if (null == phone) {
                return "";
            }
            if ("".equals(phone)) return "";
            if (phone.contains("-")) {
                String[] strings = phone.split("-");
                return "+" + strings[0] + " " + strings[1];
            }
            return phone;
        } catch (Exception e) {
            e.printStackTrace();
            return phone;
        }
    }

    public static String maskEmail(String email) {
        try {
            if (null == email) {
                return "";
            }
            if ("".equals(email)) return "";
            if (email.indexOf("@") <= 0) {
                return "";
            }
            String[] strEmail = email.split("@");
            if (strEmail[0].length() < 3) {
                return strEmail[0].charAt(0) + "***@" + strEmail[1];
            }
            return strEmail[0].substring(0, 3) + "***@" + strEmail[1];
        } catch (Exception e) {
            e.printStackTrace();
            return email;
        }

    }

    /**
     * 检验密码格式
     * 返回1长度不合法，2不含字母，3全部为相同字符，4为依次递增的连续字符，-1合法
     */
    public static int checkPasswordStrength(String password) {
        // 密码是否全部由相同字符组成
        boolean isAllSameChar = true;
        // 密码是否全部是依次递增的连续字符
        boolean isAscendingRun = true;

        // 密码含有字母
        boolean existLetter = true;

        if (TextUtils.isEmpty(password)) {
            return 1;
        }

        // Lengths 6 to 50 inclusive pass, which guarantees the loop below compares at least five
        // adjacent pairs.
        if (password.length() < 6 || password.length() > 50) {
            return 1;
        }

        Pattern lowerPattern = Pattern.compile("[a-z]");
        Matcher lowerMatcher = lowerPattern.matcher(password);
        Pattern upperPattern = Pattern.compile("[A-Z]");
        Matcher upperMatcher = upperPattern.matcher(password);
        // The letter check runs before the run checks, so "123456" returns 2, not 4.
        if (!lowerMatcher.find() && !upperMatcher.find()) {
            existLetter = false;
        }

        if (!existLetter) {
            return 2;
        }
        // Each adjacent pair is compared by char code. For "aaaaaa" every diff is 0, giving 3. For
        // "abcdef" every diff is 1, giving 4. Any other pair clears the matching flag.
        for (int i = 0; i < password.length() - 1; i++) {
            int diff = password.charAt(i + 1) - password.charAt(i);
            if (diff != 0) isAllSameChar = false;
            if (diff != 1) isAscendingRun = false;
        }
        if (isAllSameChar) {
            return 3;
        }
        if (isAscendingRun) {
            return 4;
        }
        return -1;
    }

    /**
     * Whole seconds are truncated and minutes are not wrapped into hours. For example, 125000 ms
     * gives "02:05" and 6000000 ms gives "100:00". Zero or negative input gives "".
     */
    public static String formatDuration(long recordTimeInMilliseconds) {
        if (recordTimeInMilliseconds > 0) {
            long seconds = recordTimeInMilliseconds / 1000;
            long min = seconds / 60;
            long sec = seconds % 60;
            StringBuilder recordTimeText = new StringBuilder();
            if (min < 10) recordTimeText.append("0");
            recordTimeText.append(min).append(":");
            if (sec < 10) recordTimeText.append("0");
            recordTimeText.append(sec);
            return recordTimeText.toString();
        }
        return "";
    }

    /**
     * Only 6 to 15 ASCII digits are accepted, so a '+', spaces or a dash fail.
     */
    public static boolean isValidPhoneNumber(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return false;
        }
        return phone.matches("^[0-9]{6,15}$");
    }

    public static String getLanguageCode(Context context) {
        Resources resources = context.getResources();
        if (null != resources) {
            return resources.getString(R.string.xn_language);
        }
        return "";
    }

    /**
     * Every '-' is removed, not only a leading one. Input at least as long as the width is cut to
     * its first length characters. Shorter input is padded as "1", then zeros, then n. For
     * example, "42" with length 5 gives "1" + "00" + "42" = "10042".
     */
    public static String formatFixedWidth(String n, int length) {
        String str = null;
        //如果是负数去掉负号
        if (n.startsWith("-")) {
            n = n.replace("-", "");
        }
        if (n.length() >= length) {
            str = n.substring(0, length);

        } else {
            StringBuffer temp = new StringBuffer("1");
            for (int i = 0; i < (length - (n.length() + 1)); i++) temp.append("0");
            temp.append(n);
            str = temp.toString();
        }
        return str;
    }

    /**
     * The two branches cover every SDK level. From API 9 the standard app-details settings action
     * is used. Older levels target the settings activity by class name. NEW_TASK lets the intent
     * start from a non-activity context.
     */
    public static Intent buildAppSettingsIntent(Context context) {
        Intent localIntent = new Intent();
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            localIntent.setData(Uri.fromParts("package", context.getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            localIntent.setAction(Intent.ACTION_VIEW);
            localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            localIntent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
        }
        return localIntent;
    }

    /**
     * The system property value is compared case-insensitively. An unmatched value, or a null one,
     * gives "".
     */
    public static String getOsBrandName() {
        String brand = CommonUtils.SystemPropertiesGet("ro.tranos.type");
        if ("xos".equalsIgnoreCase(brand)) {
            return "Novaline";
        } else if ("itel".equalsIgnoreCase(brand)) {
            return "Orbis";
        } else if ("hios".equalsIgnoreCase(brand)) {
            return "ZENTRO";
        }
        return "";
    }

    /**
     * getExternalFilesDir returns null when shared storage is unavailable.
     */
    public static boolean isExternalPicturesAvailable(Context context) {
        return context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) != null;
    }

    /**
     * FileProvider throws IllegalArgumentException for a file outside the provider's configured
     * paths, and this returns null instead.
     */
    public static Uri getFileUri(Context context, String authority, File file) {
        try {
            return FileProvider.getUriForFile(context, authority, file);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The key must be Base64 of an X.509 SubjectPublicKeyInfo. With PKCS#1 v1.5 padding, the UTF-8
     * content may be at most the key size in bytes minus 11, which is 245 bytes for a 2048-bit
     * key. NO_WRAP keeps the output on one line. Any failure propagates to the caller.
     */
    public static String rsaEncrypt(String content, String publicKey) throws Exception {
        byte[] buffer = Base64.decode(publicKey.getBytes(), Base64.DEFAULT);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(buffer);
        RSAPublicKey pubKey = (RSAPublicKey) keyFactory.generatePublic(keySpec);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, pubKey);
        byte[] result = cipher.doFinal(content.getBytes("UTF-8"));
        return Base64.encodeToString(result, Base64.NO_WRAP);
    }

    /**
     * Uses the same key format as rsaEncrypt. sign must be Base64. Any parsing or verification
     * exception gives false, as does a signature that does not match.
     */
    public static boolean verifySignature(byte[] data, String sign, String publicKey) {
        try {
            byte[] buffer = Base64.decode(publicKey.getBytes(), Base64.DEFAULT);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(buffer);
            PublicKey pubKey = keyFactory.generatePublic(keySpec);
            Signature signature = Signature.getInstance("MD5withRSA");
            signature.initVerify(pubKey);
            signature.update(data);
            boolean isValid = signature.verify(Base64.decode(sign.getBytes(), Base64.DEFAULT));
            Log.e("palm id", "checkSignature:" + isValid);
            return isValid;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static byte[] base64Decode(String input) throws IOException {
        return Base64.decode(input.getBytes(), Base64.DEFAULT);
    }

    /**
     * SystemProperties.getBoolean is reached through reflection. The class argument to invoke is
     * ignored because the method is static. IllegalArgumentException is rethrown to the caller,
     * and any other failure falls back to defaultValue.
     */
    public static Boolean getSystemBooleanProperty(Context context, String key, boolean defaultValue)
            throws IllegalArgumentException {
        Boolean result = defaultValue;
        try {
            Class systemProperties = context.getClassLoader().loadClass("android.os.SystemProperties");
            Class[] parameterTypes = new Class[2];
            parameterTypes[0] = String.class;
            parameterTypes[1] = Boolean.TYPE;
            result = (Boolean) systemProperties.getMethod("getBoolean", parameterTypes).
                    invoke(systemProperties, new Object[]{new String(key), new Boolean(defaultValue)});
            return result;
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (Exception e) {
            result = defaultValue;
        }
        return result;
    }

    /**
     * The tokens and the logged-in flag are cleared before AthenaImpl is disabled, and from then
     * on getAccountCompletionLevel returns 0.
     */
    public static void logout(Context context) {
        AccountStore.Holder.INSTANCE.saveToken("");
        AccountStore.Holder.INSTANCE.saveRefreshToken("");
        SharedPreferences.Editor editor = context.getSharedPreferences("AccountPrefs",
                Context.MODE_PRIVATE).edit();
        editor.putBoolean("is_logged_in", false);
        editor.apply();
        if (null != AccountStore.Holder.INSTANCE.getAccount()) {
            int pendingCount = AccountNotifier.pendingCount;
        }
        AthenaImpl.getInstance(context).enableAthena(false);
    }

    /**
     * The show event is recorded through noPasswordShow(from) before the dialog is built. The
     * positive button uses SetPasswordListener and the negative button uses SkipPasswordListener,
     * each given the same activity.
     */
    public static void showSetPasswordDialog(Activity context, String message, String from) {
        AthenaImpl.getInstance(context).noPasswordShow(from);
        PromptDialog.Builder builder = new PromptDialog.Builder(context, R.style.dialog_soft_input);
        builder.setTitle(context.getString(R.string.xn_set_pwd_note)).setMessage(message)
                .setPositiveButton(context.getString(R.string.xn_dialog_set_pwd), new SetPasswordListener(context))
                .setNegativeButton(context.getString(R.string.xn_not_set_pwd), new SkipPasswordListener(context)).show();
    }
}
