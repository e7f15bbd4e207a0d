package account.presenter.view;

import app.account.sdk.core.common.base.BaseView;

public interface EditAddressView extends BaseView {
    String getUserName();
    String getAddress();
    String getPhone();
    String getProvince();
    String getDistrict();
    String getPostalCode();
    boolean isDefault();

    void onSuccess();
    void showErrorCode(int code);
    void onSaveFailed();
}
