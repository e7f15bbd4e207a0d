/*
 * Opens the app settings screen through an intent that AccountUtils builds for the picker's
 * activity, then passes "Settings" to AthenaImpl.
 */
package app.account.center.ui;

import android.content.DialogInterface;
import android.content.Intent;

import app.account.email.AccountUtils;
import tech.palm.lib.athena.AthenaImpl;

/**
 * Settings button of the photo permission denial dialog
 * Opens the app settings screen
 */
public class PhotoSettingsListener implements DialogInterface.OnClickListener {
    public final PortraitPicker helper;

    public PhotoSettingsListener(PortraitPicker helper) {
        this.helper = helper;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = AccountUtils.buildAppSettingsIntent(helper.activity);
        // Uses the activity held by the PortraitPicker, so that field must be set when the button
        // is pressed.
        helper.activity.startActivity(intent);
        AthenaImpl.getInstance(helper.activity).ucPhotoDenyPopCl("Settings");
    }
}
