/*
 * Fetches policy and user-agreement URLs from the server and opens the chosen one in
 * WebViewActivity: loadPolicy shows a loading indicator, builds the request and hands
 * NetworkRequester a ResponseCallback that either repeats the request on retry or dismisses
 * loading and starts the web view. Dialog and span listeners read its public activity and callback
 * fields.
 */
package app.nonet.web;

import android.content.Intent;
import android.text.TextUtils;

import com.transsion.widgetslib.dialog.PromptDialog;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.account.help.view.WebViewActivity;
import com.transsion.xuanniao.account.model.data.PolicyRes;

import java.util.HashMap;

import app.account.email.AccountUtils;
import app.account.network.NetworkRequester;
import app.account.network.ResponseCallback;

public class PolicyPresenter {
    public PolicyCallback callback;
    public BaseActivity activity;
    public PromptDialog dialog;

    public PolicyPresenter(BaseActivity activity, PolicyCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void loadPolicy(String type) {
        activity.showLoading(activity.getString(R.string.xn_loading));
        String lang = AccountUtils.getLanguageCode(activity);
        String platform = TextUtils.equals(activity.getPackageName(), "tech.palm.id") ? "seltaLio" : "sdk";
        ResponseCallback responseCallback = new ResponseCallback(activity, type, PolicyRes.class) {
            @Override
            public void onRetry() {
                // Retrying calls loadPolicy again with the same type, so the loading indicator is
                // shown again and a new request is sent.
                loadPolicy(type);
            }

            @Override
            public void onSuccess(int code, Object obj, String extra) {
                PolicyRes res = (PolicyRes) obj;
                PolicyPresenter.this.activity.dismissLoading();
                Intent intent = new Intent(PolicyPresenter.this.activity, WebViewActivity.class);
                // Only an extra of exactly "usage" selects the user-agreement URL; any other
                // value, including null, selects the privacy URL. The title extra is a string
                // resource id, not text.
                if ("usage".equals(extra)) {
                    intent.putExtra("title", R.string.xn_user_agreement);
                    intent.putExtra("url", res.usageUrl);
                } else {
                    intent.putExtra("title", R.string.xn_privacy_policy);
                    intent.putExtra("url", res.privacyUrl);
                }
                PolicyPresenter.this.activity.startActivity(intent);
            }
        };
        NetworkRequester requester = new NetworkRequester(activity);
        HashMap<String, String> params = new HashMap<>();
        params.put("type", platform);
        // Plus signs in the language code become hyphens, so "pt+BR" is sent as "pt-BR".
        params.put("language", lang.replaceAll("\\+", "-"));
        requester.fetch("/app/policy/get", params, responseCallback);
    }

    public interface PolicyCallback {
    }
}
