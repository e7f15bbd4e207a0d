// Stand-in for the Play services Base64 helper: android.util.Base64 with DEFAULT flags.
package com.google.android.gms.common.util;

import android.util.Base64;

public class Base64Utils {

    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.DEFAULT);
    }
}
