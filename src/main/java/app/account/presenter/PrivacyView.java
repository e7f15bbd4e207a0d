/*
 * View contract for receiving a privacy policy result along with the tag string the response
 * arrived with.
 */
package app.account.presenter;

import app.context.BaseView;

import com.transsion.xuanniao.account.model.data.PolicyRes;

public interface PrivacyView extends BaseView {
    void onPrivacyLoaded(PolicyRes privacyRes, String type);
}
