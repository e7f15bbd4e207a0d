package app.account.password.presenter;

import app.context.BaseView;

public interface SetPwdView extends BaseView {

    String getPublicKey();

    void onPasswordSet();

    void onAccountNotFound();
}
