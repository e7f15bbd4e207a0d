/*
 * Runs on the UI thread after a failed data clear. It logs the failure and still completes the
 * logout: directly through onLogoutSuccess when the login timed out, otherwise through the
 * presenter.
 */
package com.transsion.xuanniao.account.center.view;

import tech.palm.lib.athena.AthenaImpl;

public class ClearDataFailureTask implements Runnable {
    public final ClearDataCallback callback;

    public ClearDataFailureTask(ClearDataCallback clearDataCallback) {
        this.callback = clearDataCallback;
    }

    @Override
    public void run() {
        AthenaImpl.getInstance(callback.activity).deleteDataFailShow();
        if (callback.activity.presenter.loginTimeout) {
            callback.activity.onLogoutSuccess();
        } else {
            callback.activity.presenter.logout();
        }
    }
}
