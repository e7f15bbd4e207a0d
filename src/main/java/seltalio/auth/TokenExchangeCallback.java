/*
 * Completes a pending auth request once the encrypted token exchange from
 * AuthManager.exchangeCodeForToken answers. On success it builds a result with token_info holding
 * access token, refresh token, expiry and open_id, plus user_info and linked_id when an account is
 * cached. On failure it forwards the server's code and message. Both paths submit a tracking
 * event, and onRetry repeats the exchange with the stored key and code.
 */
package seltalio.auth;

import app.account.network.ResponseCallback;
import app.account.storage.AccountStore;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.transsion.athenacust.AthenaCust;
import com.transsion.palmsdk.data.PalmAuthRequest;
import com.transsion.xuanniao.account.auth.data.AuthTokenRes;
import com.transsion.xuanniao.account.comm.mvpbase.BaseData;
import com.transsion.xuanniao.account.model.data.AccountRes;

import org.json.JSONObject;

public class TokenExchangeCallback extends ResponseCallback {

    public final PalmAuthRequest authRequest;
    public final Context context;
    public final String requestKey;
    public final String code;
    public final AuthManager manager;

    /**
     * 请求时需要的构造参数
     *
     * @param mContext
     * @param mClass   Response返回的Object的Class文件
     */
    public TokenExchangeCallback(AuthManager manager, Context mContext, Class mClass, PalmAuthRequest authRequest, Context context, String requestKey, String code) {
        super(mContext, mClass);

        this.manager = manager;
        this.authRequest = authRequest;
        this.context = context;
        this.requestKey = requestKey;
        this.code = code;
    }

    @Override
    public void onRetry() {
        // Repeats the full exchange, including its connectivity check, and builds a new callback
        // for the new attempt.
        AuthManager.exchangeCodeForToken(manager, context, requestKey, code);
    }

    @Override
    public void onFailure(BaseData data, String msg) {
        // The server's own code and message become the request's exception, unlike the fixed 40104
        // used for local errors.
        authRequest.setException(data.code, data.message);

        Bundle info = new Bundle();
        info.putString("appid", authRequest.getAuthParam().getAppid());
        info.putString("version", "1.0.0.11");
        info.putString("result", "failure");
        info.putInt("errcode", data.code);
        new AthenaCust("sdk_auth_result", 7710).trackCommon(info, null).submit();
    }

    @Override
    public void onSuccess(int code, Object data, String msg) {
        // If data is null, reading res.accessToken throws inside the inner try. It is logged
        // there, rethrown, and ends the request with 40104 in the outer catch.
        AuthTokenRes res = (AuthTokenRes) data;
        try {

            AccountRes account = AccountStore.Holder.INSTANCE.getAccount();
            Bundle result = new Bundle();
            try {
                if (account != null) {
                    result.putString("user_info", new JSONObject().
                            put("nickName", account.nickname).
                            put("userName", account.username).
                            put("avatarUrl", account.avatarUrl).
                            toString());
                    // Same hashCode-based linked_id as the code-only result in
                    // AuthManager.authorize, so both modes report the same value.
                    result.putString("linked_id", String.valueOf(account.xuanniaoId.hashCode()));
                }
                result.putString("token_info", new JSONObject().
                        put("access_token", res.accessToken).
                        put("refresh_token", res.refreshToken).
                        put("expires_in", res.expiresIn).
                        put("open_id", res.openId).
                        toString());
            } catch (Exception e) {
                Log.d("com.palm.id.log", Log.getStackTraceString(e));
                throw e;
            }

            Bundle info = new Bundle();
            info.putString("appid", authRequest.getAuthParam().getAppid());
            info.putString("version", "1.0.0.11");
            info.putString("result", "success");
            new AthenaCust("sdk_auth_result", 7710).trackCommon(info, null).submit();

            // The result is set only after the success event is submitted; an exception before
            // this point turns the outcome into 40104.
            authRequest.setResult(result);
        } catch (Exception e) {
            authRequest.setException(40104, e.getMessage());

            Bundle info = new Bundle();
            info.putString("appid", authRequest.getAuthParam().getAppid());
            info.putString("version", "1.0.0.11");
            info.putString("result", "failure");
            info.putInt("errcode", 40104);
            new AthenaCust("sdk_auth_result", 7710).trackCommon(info, null).submit();
        }
    }
}
