/*
 * Receives the result of clearCloudData and moves it onto the activity's UI thread by running
 * ClearDataSuccessTask or ClearDataFailureTask. The failure's error code is logged nowhere and is
 * not passed on.
 */
package com.transsion.xuanniao.account.center.view;

import android.util.Log;

import tech.palm.lib.cloud.ICloudManager;

public class ClearDataCallback implements ICloudManager.IClearDataCallback {
    public final ClearDataActivity activity;

    public ClearDataCallback(ClearDataActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess() {
        Log.d("com.palm.id.log", "clearCloudData onSuccess");
        activity.runOnUiThread(new ClearDataSuccessTask(this));
    }

    @Override
    public void onFailure(int errorCode) {
        Log.d("com.palm.id.log", "clearCloudData onFailure");
        activity.runOnUiThread(new ClearDataFailureTask(this));
    }
}
