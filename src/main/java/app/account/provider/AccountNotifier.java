/*
 * Sends the account-change broadcast through AccountUtils unless the caller's Bundle opts out.
 */
package app.account.provider;

import app.account.email.AccountUtils;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import java.util.HashMap;

public class AccountNotifier {
    public static int pendingCount;
    private static final HashMap<String, Object> pendingScreenMap = new HashMap();

    /**
     * 广播通知
     *
     * @param notify 为空，或其中 notify 为 true 时发送广播
     */
    public static void notifyAccountChanged(final Context context, Uri uri, final Bundle notify) {
        // A null Bundle always notifies. A non-null one notifies only when "notify" is true, and
        // Bundle.getBoolean gives false for a missing key, so an empty Bundle suppresses the
        // broadcast.
        if (notify == null || notify.getBoolean("notify")) {
            //发送广播
            AccountUtils.sendIdChangeBroadcast(context, notify, true);
        }
    }

}
