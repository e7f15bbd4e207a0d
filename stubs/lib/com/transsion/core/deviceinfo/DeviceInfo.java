// Stand-in for the transsion core device info: an advertising id made once on this device and kept.
package com.transsion.core.deviceinfo;

import android.content.Context;
import android.content.SharedPreferences;

import com.transsion.core.CoreUtil;

import java.util.UUID;

public class DeviceInfo {
    public static String gaid;

    public static synchronized String getGAId() {
        if (gaid == null) {
            Context context = CoreUtil.getContext();
            SharedPreferences prefs = context != null ? context.getSharedPreferences("core_device_info", Context.MODE_PRIVATE) : null;
            gaid = prefs != null ? prefs.getString("gaid", null) : null;
            if (gaid == null) {
                gaid = UUID.randomUUID().toString();
                if (prefs != null) {
                    prefs.edit().putString("gaid", gaid).apply();
                }
            }
        }
        return gaid;
    }
}
