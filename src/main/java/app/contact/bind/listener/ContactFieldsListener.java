/*
 * Fills the emergency-contact form from a contact chosen in the picker, copying each non-empty
 * field into its input. When a phone number starts with "+", its country code is moved into the
 * presenter and the phone prefix before the remaining digits are set.
 */
package app.contact.bind.listener;

import android.text.TextUtils;

import app.account.center.ui.ContactPicker;

import com.transsion.xuanniao.account.bind.contact.view.BindingEmergencyContactActivity;

public class ContactFieldsListener implements ContactPicker.ContactCallback {

    public final BindingEmergencyContactActivity activity;

    public ContactFieldsListener(BindingEmergencyContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onContactSelected(String username, String phone, String email) {
        if (!TextUtils.isEmpty(username)) {
            activity.contactInput.setText(username);
        }

        if (!TextUtils.isEmpty(phone)) {

            // A number like "+cc rest" carries its own country code: take it over and keep the rest
            if (phone.contains("+") && phone.indexOf("+") == 0) {
                // Example: "+86-138 0000" becomes "+86 138 0000", blankIndex is 3, the country
                // code is "86" and phone keeps " 138 0000"; with no space after the code, the
                // number stays whole.
                phone = phone.replace("-", " ");
                int blankIndex = phone.indexOf(" ");
                if (blankIndex > 0) {
                    String countryCodePickedByContact = phone.substring(1, blankIndex);
                    activity.presenter.countryCode = countryCodePickedByContact;
                    activity.phoneInput.setCc(activity.presenter.getPhonePrefix());
                    phone = phone.substring(blankIndex);
                }
            }
            // Strips whitespace and punctuation, including "+" and "-", so " 138 0000" becomes
            // "1380000".
            String enteredPhone = phone.replaceAll("[\\s\\p{Punct}]", "");
            activity.phoneInput.setText(enteredPhone);
        }

        if (!TextUtils.isEmpty(email)) {
            activity.emailInput.setText(email);
        }
    }
}
