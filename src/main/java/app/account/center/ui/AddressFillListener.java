/*
 * Fills the edit-address form from a contact chosen in a picker. The name goes to the contact
 * input. A phone number starting with "+" has its dialing code split off into the presenter, and
 * the rest is stripped of spaces and punctuation. Afterwards, the contact and phone error views
 * are shown or hidden depending on whether each input is empty.
 */
package app.account.center.ui;

import android.text.TextUtils;
import android.view.View;

import com.transsion.xuanniao.account.center.view.EditAddressActivity;

public class AddressFillListener implements ContactPicker.ContactCallback {
    public final EditAddressActivity activity;

    public AddressFillListener(EditAddressActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onContactSelected(String name, String phoneNumber, String email) {
        // Empty values leave the current input text in place, so the error visibility below
        // reflects whatever the fields now hold.
        if (!TextUtils.isEmpty(name)) {
            activity.contactInput.setText(name);
        }
        if (!TextUtils.isEmpty(phoneNumber)) {
            // A leading "+<code>" is split off as the dialing code
            if (phoneNumber.contains("+") && phoneNumber.indexOf("+") == 0) {
                // For example, "+12-345 678" becomes "+12 345 678" with the first space at 3, so
                // countryCodeRaw becomes "12" and " 345 678" is kept. With no space or dash, the
                // code is not split, and the "+" is removed below.
                phoneNumber = phoneNumber.replace("-", " ");
                int index = phoneNumber.indexOf(" ");
                if (index > 0) {
                    activity.presenter.countryCodeRaw = phoneNumber.substring(1, index);
                    activity.phoneInput.setCc(activity.presenter.getFormattedCountryCode());
                    phoneNumber = phoneNumber.substring(index);
                }
            }
            // Removes all whitespace and ASCII punctuation, including a leading "+"; for example,
            // " 345 678" becomes "345678".
            String newNumber = phoneNumber.replaceAll("[\\s\\p{Punct}]", "");
            activity.phoneInput.setText(newNumber);
        }
        if (TextUtils.isEmpty(activity.contactInput.getText())) {
            activity.contactError.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the error view's space in the layout.
            activity.contactError.setVisibility(View.INVISIBLE);
        }
        if (TextUtils.isEmpty(activity.phoneInput.getText())) {
            activity.phoneError.setVisibility(View.VISIBLE);
        } else {
            activity.phoneError.setVisibility(View.INVISIBLE);
        }
    }
}
