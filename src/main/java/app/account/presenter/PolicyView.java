package app.account.presenter;

import app.account.mvp.BaseView;

import com.transsion.xuanniao.account.model.data.PolicyRes;

public interface PolicyView extends BaseView {
    void onPolicyLoaded(PolicyRes policy);
}
