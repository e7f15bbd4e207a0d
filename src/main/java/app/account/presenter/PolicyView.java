/*
 * View contract through which a presenter delivers a loaded policy.
 */
package app.account.presenter;

import app.context.BaseView;

import com.transsion.xuanniao.account.model.data.PolicyRes;

public interface PolicyView extends BaseView {
    void onPolicyLoaded(PolicyRes policy);
}
