/*
 * Holds the content URIs for the "setting" and "clear" paths under one provider authority, parsed
 * once when the class loads.
 */
package app.account.provider;

import android.net.Uri;

public class ProviderUris {

    public static Uri settingUri = Uri.parse(new StringBuilder()
            .append("content://").append("com.palm.id.account.AccountProvider")
            .append("/").append("setting").toString());

    public static Uri clearUri = Uri.parse(new StringBuilder()
            .append("content://").append("com.palm.id.account.AccountProvider")
            .append("/").append("clear").toString());

}
