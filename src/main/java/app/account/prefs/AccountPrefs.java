/*
 * Provides typed accessors over the "AccountPrefs" shared preferences for login state, login
 * timeout, key-store setup, cloud config and the privacy and user-agreement versions. Setters only
 * stage values in the inherited editor through beginEdit, and nothing is saved until flush is
 * called on the same instance. Because getInstance builds a new instance on each call, staged
 * changes belong only to the object that made them.
 */
package app.account.prefs;

import android.content.Context;

import com.transsion.xuanniao.account.R;

public class AccountPrefs extends PrefsHelper {
    public Context context;
    public AccountPrefs(Context context, String prefName) {
        super(context, prefName);
        this.context = context;
    }

    public static AccountPrefs getInstance(Context context) {
        return new AccountPrefs(context, "AccountPrefs");
    }

    public boolean isLoggedIn() {
        return this.prefs.getBoolean("is_logged_in", false);
    }

    public void setLoggedIn(boolean logged) {
        String key = "is_logged_in";
        beginEdit();
        this.editor.putBoolean(key, logged);
    }

    /**
     * When no version has been stored, this falls back to the version string bundled in resources.
     */
    public String getPrivacyVersion() {
        String key = "privacy_version";
        String defValue = context.getString(R.string.xn_privacy_version);
        return this.prefs.getString(key, defValue);
    }

    public String getUserAgreementVersion() {
        String key = "user_agreement_version";
        String defValue = context.getString(R.string.xn_user_agreement_version);
        return this.prefs.getString(key, defValue);
    }

    public String getCloudConfig() {
        String key = "key_cloud_config";
        // An empty string means that no cloud config has been stored.
        return this.prefs.getString(key, "");
    }

    public void setLoginTimedOut(boolean isTimedOut) {
        String key = "is_login_time_out";
        beginEdit();
        this.editor.putBoolean(key, isTimedOut);
    }

    public void setLoginTimeOutStamp(long timeOutStamp) {
        String key = "login_time_out";
        beginEdit();
        this.editor.putLong(key, timeOutStamp);
    }

    public void setKeyStoreInit(boolean isInit) {
        String key = "key_store_init";
        beginEdit();
        this.editor.putBoolean(key, isInit);
    }

    public boolean isKeyStoreInit() {
        String key = "key_store_init";
        return this.prefs.getBoolean(key, false);
    }

}
