/*
 * Fetches the privacy center's policy document on every call, without caching. Each request shows
 * a loading message and sends type and language to /app/policy/get. The callback is given the
 * caller's key, and on success the response's tag is passed to the view with the result. A retry
 * repeats the request with the same key, but only while the view is attached.
 */
package app.account.presenter;

import app.account.email.AccountUtils;
import app.account.network.NetworkRequester;
import app.account.network.ResponseCallback;

import android.text.TextUtils;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.mvpbase.BasePresenter;
import com.transsion.xuanniao.account.help.view.PrivacyCenterActivity;
import com.transsion.xuanniao.account.model.data.PolicyRes;

import java.util.HashMap;

public class PrivacyPresenter extends BasePresenter<PrivacyView> {
    public PrivacyPresenter(){
    }
    public void loadPrivacy(String key){
        getPrivacyView().showLoading(getPrivacyView().getString(R.string.xn_loading));
        NetworkRequester requester = new NetworkRequester(getPrivacyView());
        HashMap<String,String> params = new HashMap<>();
        String language = AccountUtils.getLanguageCode(getPrivacyView());
        String type;
        if (TextUtils.equals(getPrivacyView().getPackageName(), "tech.palm.id")) {
            type = "seltaLio";
        } else {
            type = "sdk";
        }
        // The key is given to the callback along with the result class; onSuccess forwards its tag
        // argument to the view.
        ResponseCallback callback = new ResponseCallback(getPrivacyView(), key, PolicyRes.class) {
            @Override
            public void onSuccess(int code, Object result, String tag) {
                PolicyRes policyRes = (PolicyRes)result;
                // A response arriving after the view detached is ignored, including the
                // dismissLoading call.
                if (PrivacyPresenter.this.isViewAttached()){
                    PrivacyPresenter.this.getPrivacyView().dismissLoading();
                    view.onPrivacyLoaded(policyRes, tag);
                }
            }

            @Override
            public void onRetry() {
                if (!PrivacyPresenter.this.isViewAttached()){
                    return;
                }
                //重试
                PrivacyPresenter.this.loadPrivacy(key);
            }

        };
        params.put("type", type);
        // As in the help presenter, plus signs in the language code become hyphens.
        params.put("language", language.replaceAll("\\+","-"));
        requester.fetch("/app/policy/get",params,callback);
    }

    public final PrivacyCenterActivity getPrivacyView(){
        return (PrivacyCenterActivity)view.getActivity();
    }
}
