/*
 * Callback the clear data screen implements to learn that logout succeeded.
 */
package account.presenter.view;

import app.context.BaseView;

public interface ClearDataView extends BaseView {
    void onLogoutSuccess();
}
