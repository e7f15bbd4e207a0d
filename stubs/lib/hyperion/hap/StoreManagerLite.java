// Stand-in for the hap secure store: a string store on SharedPreferences.
package hyperion.hap;

import android.content.Context;
import android.content.SharedPreferences;

public class StoreManagerLite implements IStoreManager {
    public static final Companion Companion = new Companion();

    public final SharedPreferences prefs;

    public StoreManagerLite(Context context) {
        prefs = context.getSharedPreferences("hap_store", Context.MODE_PRIVATE);
    }

    @Override
    public void saveString(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }

    @Override
    public String loadString(String key) {
        return prefs.getString(key, null);
    }

    public static final class Companion {
        public StoreManagerLite getInstance(Context context) {
            return new StoreManagerLite(context);
        }
    }
}
