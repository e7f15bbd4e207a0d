// Stand-in for the palm lib cloud utils: foreground check, device id and cloud sync switches read from Settings.Global.
package tech.palm.lib.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.Settings;

import java.util.List;

public class CloudUtils {
    // Cloud categories: 1 contacts, 2 block list, 3 WLAN; label strings looked up by these names
    public static final String[] CATEGORY_LABELS = {"cloud_contacts", "cloud_block", "cloud_wlan"};

    // Whether this app's process is in the foreground
    public static boolean isSeltaLioForeground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager != null ? manager.getRunningAppProcesses() : null;
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (context.getPackageName().equals(info.processName)) {
                    return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return false;
    }

    public static Device getDeviceInfo(Context context) {
        return new Device(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    // Master switch: Settings.Global cloud_sync_on = 1
    public static boolean isCloudSyncOn(Context context) {
        return Settings.Global.getInt(context.getContentResolver(), "cloud_sync_on", 0) == 1;
    }

    // One row a category: string_id (label string id), category, sync_state ("true"/"false", from cloud_sync_<category>)
    public static Cursor getAllCloudSyncState(Context context) {
        MatrixCursor cursor = new MatrixCursor(new String[]{"string_id", "category", "sync_state"});
        int on = isCloudSyncOn(context) ? 1 : 0;
        for (int category = 1; category <= CATEGORY_LABELS.length; category++) {
            int label = context.getResources().getIdentifier(CATEGORY_LABELS[category - 1], "string", context.getPackageName());
            if (label == 0) {
                label = android.R.string.unknownName;
            }
            boolean state = Settings.Global.getInt(context.getContentResolver(), "cloud_sync_" + category, on) == 1;
            cursor.addRow(new Object[]{String.valueOf(label), String.valueOf(category), String.valueOf(state)});
        }
        return cursor;
    }

    public static class Device {
        public final String deviceId;

        public Device(String deviceId) {
            this.deviceId = deviceId;
        }

        public String getDeviceId() {
            return deviceId;
        }
    }
}
