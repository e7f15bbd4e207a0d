/*
 * Receives the token-exchange reply for PalmAuthActivity2, the activity whose authorize step calls
 * exchangeCode. On success it builds a result bundle with the account profile and token data,
 * reports a success event and finishes. An exception on that path finishes with 40104 and reports
 * it. A server failure finishes with its code and message, and a retry calls exchangeCode again
 * with the value kept in state.
 */
package app.auth.token;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import app.account.network.ResponseCallback;
import app.account.storage.AccountStore;

import com.transsion.athenacust.AthenaCust;
import com.transsion.xuanniao.account.auth.data.AuthTokenRes;
import com.transsion.xuanniao.account.auth.view.PalmAuthActivity2;
import com.transsion.xuanniao.account.comm.mvpbase.BaseData;
import com.transsion.xuanniao.account.model.data.AccountRes;

import org.json.JSONObject;

public class TokenCallback extends ResponseCallback {

    public final PalmAuthActivity2 activity;
    public final String state;

    public TokenCallback(PalmAuthActivity2 activity, Context context, Class clazz, String state) {
        super(context, clazz);
        this.activity = activity;
        this.state = state;
    }

    @Override
    public void onRetry() {
        // The retry passes the stored value back to exchangeCode, repeating the same exchange.
        PalmAuthActivity2.exchangeCode(activity, state);
    }

    @Override
    public void onFailure(BaseData res, String str) {
        // res is read without a null check, so a failure must supply a result object.
        activity.finishWithError(res.code, res.message);
        Bundle params = new Bundle();
        params.putString("appid", activity.authRequest.getAuthParam().getAppid());
        params.putString("version", "1.0.0.11");
        params.putString("result", "failure");
        params.putInt("errcode", res.code);
        new AthenaCust("sdk_auth_result", 7710).trackCommon(params, null).submit();
    }

    @Override
    public void onSuccess(int code, Object res, String str) {
        // The cast requires the callback to have been built with AuthTokenRes as its class.
        AuthTokenRes data =(AuthTokenRes) res;
        try {
            AccountRes account = AccountStore.Holder.INSTANCE.getAccount();
            Bundle bundle = new Bundle();
            try {
                if (account != null) {
                    {
                        String value = new JSONObject().put("nickName", account.nickname)
                                .put("userName", account.username).put("avatarUrl", account.avatarUrl).toString();
                        bundle.putString("user_info", value);
                    }
                    // linked_id holds only the decimal hash code of the account id.
                    bundle.putString("linked_id", String.valueOf(account.xuanniaoId.hashCode()));
                    bundle.putString("linked_pkg", activity.getPackageName());
                }
                // token_info carries the access token, refresh token, expiry and open_id rather
                // than an auth code.
                String tokenInfo = new JSONObject().put("access_token", data.accessToken)
                        .put("refresh_token", data.refreshToken).put("expires_in", data.expiresIn).put("open_id", data.openId).toString();
                bundle.putString("token_info", tokenInfo);
            } catch (Exception e) {
                Log.d("com.palm.id.log", Log.getStackTraceString(e));
                // The rethrow hands the error to the outer catch, which ends the flow with 40104.
                throw e;
            }
            Bundle params = new Bundle();
            params.putString("appid", activity.authRequest.getAuthParam().getAppid());
            params.putString("version", "1.0.0.11");
            params.putString("result", "success");
            new AthenaCust("sdk_auth_result", 7710).trackCommon(params, null).submit();
            // The result bundle must be set before finish for the caller to receive it.
            activity.authRequest.setResult(bundle);
            activity.finish();
        } catch (Exception e) {
            // The outer catch also covers errors while reporting or finishing. It finishes with
            // 40104 and submits a failure event with that code.
            activity.finishWithError(40104, e.getMessage());
            Bundle params = new Bundle();
            params.putString("appid", activity.authRequest.getAuthParam().getAppid());
            params.putString("version", "1.0.0.11");
            params.putString("result", "failure");
            params.putInt("errcode", 40104);
            new AthenaCust("sdk_auth_result", 7710).trackCommon(params, null).submit();
        }
    }
}
