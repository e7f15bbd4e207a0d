/*
 * Keeps a reference to the address-editing activity for use as a ContactInput focus listener; no
 * method bodies are declared here.
 */
package app.account.center.ui;

import com.transsion.xuanniao.account.center.view.EditAddressActivity;
import com.transsion.xuanniao.account.comm.widget.ContactInput;

/**
 * Implementation of ContactInput FocusListener
 */
public class ContactInputListener implements ContactInput.FocusListener {
    public final EditAddressActivity activity;

    public ContactInputListener(EditAddressActivity activity) {
        this.activity = activity;
    }

}
