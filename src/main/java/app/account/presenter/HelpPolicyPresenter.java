/*
 * Loads the help center's policy document once and caches it in the presenter. The first call
 * shows a loading message and requests /app/policy/get with a type chosen by the app's package and
 * the device language. A successful response is cached and handed to the view. Later calls return
 * the cached copy at once. A retry re-enters loadPolicy only while the view is still attached.
 */
package app.account.presenter;

import app.account.email.AccountUtils;
import app.account.network.NetworkRequester;
import app.account.network.ResponseCallback;

import android.text.TextUtils;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.mvpbase.BasePresenter;
import com.transsion.xuanniao.account.help.view.HelpCenterActivity;
import com.transsion.xuanniao.account.model.data.PolicyRes;

import java.util.HashMap;

public class HelpPolicyPresenter extends BasePresenter<PolicyView> {
    public PolicyRes policy;
    public HelpPolicyPresenter(){
    }
    public void loadPolicy(){
        // A cached policy skips both the loading indicator and the request.
        if(policy!=null){
            view.onPolicyLoaded(policy);
        }else{
            getHelpView().showLoading( getHelpView().getString(R.string.xn_loading));
            NetworkRequester requester = new NetworkRequester(getHelpView());
            HashMap<String,String> params = new HashMap<>();
            String language = AccountUtils.getLanguageCode(getHelpView());
            String type;
            // The package tech.palm.id gets type seltaLio; any other package gets sdk.
            if (TextUtils.equals(getHelpView().getPackageName(), "tech.palm.id")) {
                type = "seltaLio";
            } else {
                type = "sdk";
            }
            ResponseCallback callback = new ResponseCallback(getHelpView(), PolicyRes.class) {
                @Override
                public void onSuccess(int code, Object result, String tag) {
                    PolicyRes policyRes = (PolicyRes)result;
                    // A result arriving after the view detached is dropped and not cached, so the
                    // next call fetches again.
                    if (HelpPolicyPresenter.this.isViewAttached()){
                        HelpPolicyPresenter.this.getHelpView().dismissLoading();
                        policy = policyRes;
                        view.onPolicyLoaded(policyRes);
                    }
                }

                @Override
                public void onRetry() {
                    if (!HelpPolicyPresenter.this.isViewAttached()){
                        return;
                    }
                    //重试
                    HelpPolicyPresenter.this.loadPolicy();
                }

            };
            params.put("type", type);
            // Every plus sign in the language code becomes a hyphen, so a code such as zh+CN is
            // sent as zh-CN.
            params.put("language", language.replaceAll("\\+","-"));
            requester.fetch("/app/policy/get",params,callback);
        }
    }

    public final HelpCenterActivity getHelpView(){
        // The view's activity must be a HelpCenterActivity; the cast gives access to its loading
        // and resource helpers.
        return (HelpCenterActivity)view.getActivity();
    }
}
