/*
 * Contract through which the contact presenter reads form values and reports a successful save.
 */
package app.contact.bind.presenter;

import app.context.BaseView;

public interface ContactView extends BaseView {
    String getUserName();
    String getEmail();
    String getPhone();
    CharSequence getPhoneInput();
    void onSuccess();
}
