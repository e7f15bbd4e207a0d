package com.transsion.xuanniao.account.api;

import android.app.Application;

/**
 * The app's start: loads PalmInitialize, whose static block registers the SDK entry points with XNManager.
 */
public class PalmApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        new PalmInitialize();
    }
}
