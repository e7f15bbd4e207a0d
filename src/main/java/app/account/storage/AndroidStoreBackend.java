/*
 * Carries the Context that AccountStore casts back out to reach its store and crypto managers.
 */
package app.account.storage;

import android.content.Context;

public class AndroidStoreBackend implements StoreBackend {
    public final Context context;

    public AndroidStoreBackend(Context context) {
        this.context = context;
    }
}
