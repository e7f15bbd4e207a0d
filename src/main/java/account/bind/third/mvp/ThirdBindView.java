/*
 * Screen hooks for the third-party binding presenter: a list refresh and an already-bound notice.
 */
package account.bind.third.mvp;

import app.context.BaseView;

public interface ThirdBindView extends BaseView {
    void refreshThirdList();

    void showAlreadyBound(String boundType);
}
