package account.presenter.view;

import app.account.sdk.core.common.base.BaseView;

public interface ClearDataView extends BaseView {
    void onLogoutSuccess();
}
