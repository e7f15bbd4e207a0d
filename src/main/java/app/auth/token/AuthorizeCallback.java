/*
 * Handles the reply to the authorize GET and ends the PalmAuthActivity2 flow. A transport failure
 * or any parse error finishes with 40104. A body with a positive errorCode or code finishes with
 * that error, except code 40055 on an activity not yet authorized, which marks it authorized and
 * starts a refresh-token request instead. Otherwise the returned state must equal authParam's
 * state. The code is then either exchanged for a token or returned in a result bundle with the
 * account profile. Transport failures, error codes and a returned auth code are reported as
 * sdk_auth_result events.
 */
package app.auth.token;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import app.account.network.NetworkRequester;
import app.account.storage.AccountStore;

import com.transsion.athenacust.AthenaCust;
import com.transsion.palmsdk.PalmAuthParam;
import com.transsion.xuanniao.account.auth.view.PalmAuthActivity2;
import com.transsion.xuanniao.account.model.data.AccountRes;
import com.transsion.xuanniao.account.model.data.LoginRes;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

public class AuthorizeCallback implements Callback {

    public final PalmAuthParam authParam;
    public final PalmAuthActivity2 activity;

    public AuthorizeCallback(PalmAuthActivity2 activity, PalmAuthParam authParam) {
        this.activity = activity;
        this.authParam = authParam;
    }

    @Override
    public void onFailure(@NonNull Call call, @NonNull IOException e) {
        Log.d("com.palm.id.log", Log.getStackTraceString(e));
        // The activity is finished with 40104 before the failure event is built and submitted.
        activity.finishWithError(40104, e.getMessage());
        Bundle params = new Bundle();
        params.putString("appid", activity.authRequest.getAuthParam().getAppid());
        params.putString("version", "1.0.0.11");
        params.putString("result", "failure");
        new AthenaCust("sdk_auth_result", 7710).trackCommon(params, null).submit();
    }

    @Override
    public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
        // code first holds the HTTP status and is then overwritten by the body's errorCode. The
        // status never picks the outcome; a non-200 body is only logged and then parsed like any
        // other.
        int code = 0;
        try {
            code = response.code();
            String rspBody = response.body().string();
            Log.d("com.palm.id.log", "onResponse code = "+code);
            if (code != HttpURLConnection.HTTP_OK) {
                Log.d("com.palm.id.log", "onResponse body = "+rspBody);
            }
            JSONObject rspObject = new JSONObject(rspBody);
            code = rspObject.optInt("errorCode", 0);
            // Two error shapes are handled: errorCode with error_description, or code with
            // message. errorCode is checked first, so {"code":40055} gives errorCode 0 and reaches
            // the code branch with 40055.
            if (code > 0 || rspObject.optInt("code") > 0) {
                if (code > 0) {
                    String error_msg = rspObject.optString("error_description");
                    activity.finishWithError(code, error_msg);
                } else {
                    code = rspObject.optInt("code");
                    String error_msg = rspObject.optString("message");
                    // Setting authorized before the refresh means a second 40055 on this activity
                    // finishes with that error instead of refreshing again.
                    if (code == 40055 && !activity.authorized) {
                        PalmAuthActivity2.setAuthorized(activity, true);
                        Context applicationContext = activity.getApplicationContext();
                        Map<String, Object> map = new HashMap<>();
                        map.put("refreshToken", AccountStore.Holder.INSTANCE.getRefreshToken());
                        new NetworkRequester(applicationContext).fetch("/sdk/login/refresh-token", map, new TokenRefreshCallback(activity, activity, LoginRes.SdkToken.class,
                                applicationContext));
                    } else {
                        activity.finishWithError(code, error_msg);
                    }
                }
                // The failure event is submitted on the refresh path too, carrying errcode 40055.
                Bundle params = new Bundle();
                params.putString("appid", activity.authRequest.getAuthParam().getAppid());
                params.putString("version", "1.0.0.11");
                params.putString("result", "failure");
                params.putInt("errcode", code);
                new AthenaCust("sdk_auth_result", 7710).trackCommon(params, null).submit();
                return;
            }
            // getString throws when state is missing, and the outer catch then finishes with
            // 40104.
            String state = rspObject.getString("state");
            if (TextUtils.equals(state, authParam.getState())) {
                if (!rspObject.has("code")) {
                    activity.finishWithError(40104, "code data error");
                    return;
                }
                // In token mode the auth code goes to exchangeCode, and no event is sent from
                // here.
                if (authParam.isReqToken()) {
                    PalmAuthActivity2.exchangeCode(activity, rspObject.getString("code"));
                    return;
                }
                Bundle bundle = new Bundle();
                try {
                    AccountRes account = AccountStore.Holder.INSTANCE.getAccount();
                    if (account != null) {
                        {
                            String value = new JSONObject().put("nickName", account.nickname)
                                    .put("userName", account.username).put("avatarUrl", account.avatarUrl).toString();
                            bundle.putString("user_info", value);
                        }
                        // linked_id is the decimal hash code of the account id, not the id itself.
                        bundle.putString("linked_id", String.valueOf(account.xuanniaoId.hashCode()));
                        bundle.putString("linked_pkg", activity.getPackageName());
                    }
                    {
                        // auth_code must be present, as checked above, while an absent open_id
                        // becomes an empty string.
                        String value = new JSONObject().put("auth_code", rspObject.getString("code"))
                                .put("open_id", rspObject.optString("open_id")).toString();
                        bundle.putString("token_info", value);
                    }
                } catch (Exception e) {
                    Log.d("com.palm.id.log", Log.getStackTraceString(e));
                    // Rethrowing sends the error to the outer catch, which finishes with 40104 and
                    // submits no event.
                    throw e;
                }
                Bundle params = new Bundle();
                params.putString("appid", activity.authRequest.getAuthParam().getAppid());
                params.putString("version", "1.0.0.11");
                params.putString("result", "success");
                new AthenaCust("sdk_auth_result", 7710).trackCommon(params, null).submit();
                // The result bundle is set before finish so it is in place when the activity
                // closes.
                activity.authRequest.setResult(bundle);
                activity.finish();
                return;
            }
            activity.finishWithError(40104, "state data error");
        } catch (Exception e) {
            Log.d("com.palm.id.log", Log.getStackTraceString(e));
            activity.finishWithError(40104, e.getMessage());
        }
    }
}
