/*
 * Holds the address-editing activity for use as a PhoneInput focus listener; no listener methods
 * are defined here.
 */
package app.account.center.ui;

import com.transsion.xuanniao.account.center.view.EditAddressActivity;
import com.transsion.xuanniao.account.comm.widget.PhoneInput;

/**
 * Implementation of PhoneInput Listener
 */
public class PhoneInputListener implements PhoneInput.EditFocusListener {
    public final EditAddressActivity activity;

    public PhoneInputListener(EditAddressActivity activity) {
        this.activity = activity;
    }

}
