// Stand-in for the transsion core logger: writes to android.util.Log.
package com.transsion.core.log;

import android.util.Log;

public class LogUtils {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }
}
