/*
 * Contract the edit address screen implements: it supplies the form values for a request and
 * receives save success and label popup events.
 */
package account.presenter.view;

import app.context.BaseView;

public interface EditAddressView extends BaseView {
    String getUserName();
    String getAddress();
    String getPhone();
    String getProvince();
    String getDistrict();
    String getPostalCode();
    boolean isDefault();

    void onSuccess();
    void onLabelSelected(int labelIndex);
    void onLabelPopupDismissed();
}
