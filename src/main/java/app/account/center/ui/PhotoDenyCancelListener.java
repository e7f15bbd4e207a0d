/*
 * Handles the cancel button of the dialog that PortraitPicker shows after photo permissions are
 * denied, passing "Cancel" to AthenaImpl with the picker's activity as the Context.
 */
package app.account.center.ui;

import android.content.DialogInterface;

import tech.palm.lib.athena.AthenaImpl;

/**
 * Cancel button of the photo permission denial dialog
 */
public class PhotoDenyCancelListener implements DialogInterface.OnClickListener {
    public final PortraitPicker helper;

    public PhotoDenyCancelListener(PortraitPicker helper) {
        this.helper = helper;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AthenaImpl.getInstance(helper.activity).ucPhotoDenyPopCl("Cancel");
    }
}
