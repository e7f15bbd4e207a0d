package app.account.presenter;

import app.account.mvp.BaseView;

import com.transsion.xuanniao.account.model.data.PolicyRes;

public interface PrivacyView extends BaseView {
    void onPrivacyLoaded(PolicyRes privacyRes, String url);
}
