/*
 * Handles a tap on the contact icon of the edit-address form by launching the contact picker
 * through the activity's permissionHelper. It does so only when checkContactPermission returns
 * true; otherwise this method does nothing further.
 */
package app.account.center.ui;

import com.transsion.xuanniao.account.center.view.EditAddressActivity;
import com.transsion.xuanniao.account.comm.widget.ContactInput;

public class ContactSelectListener implements ContactInput.ClickContactListener {
    public final EditAddressActivity activity;

    public ContactSelectListener(EditAddressActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLogoClick() {
        if ((activity).permissionHelper.checkContactPermission()) {
            activity.permissionHelper.launchPicker();
        }
    }
}
