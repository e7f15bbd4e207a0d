/*
 * Runs on the UI thread after a successful data clear. It logs the unselected categories, then
 * finishes the logout the same way as the failure task.
 */
package com.transsion.xuanniao.account.center.view;

import com.google.gson.Gson;

import java.util.ArrayList;

import tech.palm.lib.athena.AthenaImpl;

public class ClearDataSuccessTask implements Runnable {
    public final ClearDataCallback callback;
    public ClearDataSuccessTask(ClearDataCallback clearDataCallback) {
        callback = clearDataCallback;
    }

    @Override
    public void run() {
        AthenaImpl athena = AthenaImpl.getInstance(callback.activity);
        // Categories are named as in ClearDataActivity.onClick: 1 is Contacts, 2 is Block, 3 is
        // WLAN, and others are dropped. For example, {1, 3} logs ["Contacts","WLAN"], and an empty
        // result logs an empty string.
        int[] categories = callback.activity.adapter.getUnselectedCategories();
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < categories.length; i++) {
            if (categories[i] == 1) {
                names.add("Contacts");
            } else if (categories[i] == 2) {
                names.add("Block");
            } else if (categories[i] == 3) {
                names.add("WLAN");
            }
        }
        String namesJson;
        if (names.size() > 0) {
            namesJson = new Gson().toJson(names);
        } else {
            namesJson = "";
        }
        athena.deleteDataEnd(namesJson);
        if (callback.activity.presenter.loginTimeout) {
            callback.activity.onLogoutSuccess();
        } else {
            callback.activity.presenter.logout();
        }
    }
}
