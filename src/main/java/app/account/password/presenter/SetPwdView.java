/*
 * View contract for the set-password screen: it supplies the typed password and receives the
 * outcome.
 */
package app.account.password.presenter;

import app.context.BaseView;

public interface SetPwdView extends BaseView {

    String getPassword();

    void onPasswordSet();

    void onAccountNotFound();
}
