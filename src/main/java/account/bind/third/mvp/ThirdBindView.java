package account.bind.third.mvp;

import app.account.core.impl.common.base.BaseView;

public interface ThirdBindView extends BaseView {
    void refreshThirdList();

    void showAlreadyBound(String str);
}
