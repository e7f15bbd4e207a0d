/*
 * Receives the state from ICloudManager.getSyncState and hands it to SyncStateRunnable on the
 * activity's UI thread.
 */
package com.transsion.xuanniao.account.center.view;

import tech.palm.lib.cloud.ICloudManager;

public class SyncStateCallback implements ICloudManager.ISyncStateCallback {
    public final ClearDataActivity activity;
    public SyncStateCallback(ClearDataActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onState(int status) {
        activity.runOnUiThread(new SyncStateRunnable(this, status));
    }
}
