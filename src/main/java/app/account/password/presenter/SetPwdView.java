package app.account.password.presenter;

import app.account.sdk.core.common.view.BaseView;

public interface SetPwdView extends BaseView {

    String getPublicKey();

    void onPasswordSet();

    void onAccountNotFound();
}
