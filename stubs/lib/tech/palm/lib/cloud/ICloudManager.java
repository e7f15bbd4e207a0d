// Stand-in for the cloud service client, in process: sync state from Settings.Global, clearing answered on the main thread.
package tech.palm.lib.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

public class ICloudManager {
    public static final ICloudManager INSTANCE = new ICloudManager();

    public static ICloudManager Instance() {
        return INSTANCE;
    }

    // 1 while a sync runs (Settings.Global cloud_sync_running = 1), else 0
    public void getSyncState(Context context, ISyncStateCallback callback) {
        final int state = Settings.Global.getInt(context.getContentResolver(), "cloud_sync_running", 0) == 1 ? 1 : 0;
        new Handler(Looper.getMainLooper()).post(() -> callback.onState(state));
    }

    // Drops the given categories from cloud sync, then reports success on the main thread (option is not used)
    public void clearCloudData(Context context, boolean option, int[] categories, IClearDataCallback callback) {
        if (categories != null) {
            for (int category : categories) {
                Settings.Global.putInt(context.getContentResolver(), "cloud_sync_" + category, 0);
            }
        }
        new Handler(Looper.getMainLooper()).post(callback::onSuccess);
    }

    public interface ISyncStateCallback {
        void onState(int state);
    }

    public interface IClearDataCallback {
        void onSuccess();

        void onFailure(int errorCode);
    }
}
