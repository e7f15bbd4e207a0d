/*
 * Handles a tap on the contact icon of the emergency-contact input. It records an analytics event
 * first, then opens the contact picker only when the permission helper reports contact permission.
 */
package app.contact.bind.listener;

import com.transsion.xuanniao.account.bind.contact.view.BindingEmergencyContactActivity;
import com.transsion.xuanniao.account.comm.widget.ContactInput;

import tech.palm.lib.athena.AthenaImpl;

public class ContactSelectListener implements ContactInput.ClickContactListener {

    public final BindingEmergencyContactActivity activity;

    public ContactSelectListener(BindingEmergencyContactActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onLogoClick() {
        AthenaImpl.getInstance(activity).addEmergencySelectCl();
        if (activity.permissionHelper.checkContactPermission()) {
            activity.permissionHelper.launchPicker();
        }
    }
}
