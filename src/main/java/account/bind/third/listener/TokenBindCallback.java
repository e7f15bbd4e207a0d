/*
 * Receives the token from a Facebook login and wraps it in a ThirdBindReq with thirdType 1. It
 * passes that request to the activity's bindPresenter.bindThird.
 */
package account.bind.third.listener;

import app.login.country.FacebookLoginHelper.FacebookTokenCallback;

import com.transsion.xuanniao.account.bind.third.view.TripartiteListActivity;
import com.transsion.xuanniao.account.model.data.ThirdBindReq;

public class TokenBindCallback implements FacebookTokenCallback {
    public final TripartiteListActivity activity;

    public TokenBindCallback(TripartiteListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onToken(String token) {
        ThirdBindReq req = new ThirdBindReq();
        req.thirdType = 1;
        req.token = token;
        this.activity.bindPresenter.bindThird(req);
    }
}
