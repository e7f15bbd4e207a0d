// Stand-in for the palm lib user info: the user's address kept in SharedPreferences.
package tech.palm.lib.user;

import android.content.Context;
import android.content.SharedPreferences;

public class UserInfoImpl {
    public static final UserInfoImpl INSTANCE = new UserInfoImpl();

    public static UserInfoImpl getInstance() {
        return INSTANCE;
    }

    public String getAddress() {
        SharedPreferences prefs = prefs();
        return prefs != null ? prefs.getString("address", "") : "";
    }

    public void saveAddress(String address) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            prefs.edit().putString("address", address).apply();
        }
    }

    // Prefs of the running application
    private static SharedPreferences prefs() {
        try {
            Context app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            return app != null ? app.getSharedPreferences("palm_user_info", Context.MODE_PRIVATE) : null;
        } catch (Exception e) {
            return null;
        }
    }
}
