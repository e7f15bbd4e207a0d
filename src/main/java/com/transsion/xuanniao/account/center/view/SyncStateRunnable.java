/*
 * Acts on the sync state once back on the UI thread. It first dismisses the loading indicator that
 * ClearDataActivity.onClick showed, so the indicator goes away in both branches.
 */
package com.transsion.xuanniao.account.center.view;

import app.account.center.ui.ClearDataCancelListener;
import app.account.center.ui.ClearDataConfirmListener;

import android.util.Log;

import com.transsion.widgetslib.dialog.PromptDialog;
import com.transsion.xuanniao.account.R;

public class SyncStateRunnable implements Runnable {
    public final int state;
    public final SyncStateCallback callback;

    public SyncStateRunnable(SyncStateCallback syncStateCallback, int state) {
        callback = syncStateCallback;
        this.state = state;
    }

    @Override
    public void run() {
        callback.activity.dismissLoading();

        Log.d("com.palm.id.log", "getSyncState state=" + state);
        // State 1 shows a confirmation dialog whose buttons go to ClearDataConfirmListener or
        // ClearDataCancelListener. Every other state goes straight to proceedLogout.
        if (state == 1) {
            new PromptDialog.Builder(callback.activity, R.style.dialog_soft_input)
                    .setTitle(callback.activity.getString(R.string.xn_sync_title))
                    .setMessage(callback.activity.getString(R.string.xn_sync_note))
                    .setPositiveButton(callback.activity.getString(R.string.xn_go_logout), new ClearDataConfirmListener(callback.activity))
                    .setNegativeButton(callback.activity.getString(R.string.xn_not_logout_now), new ClearDataCancelListener(callback.activity))
                    .show();
        } else {
            ClearDataActivity.proceedLogout(callback.activity);
        }
    }
}
