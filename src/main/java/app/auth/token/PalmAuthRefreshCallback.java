/*
 * Handles the refresh-token reply for PalmAuthActivity. On success it saves the new access and
 * refresh tokens and restarts authorization. On failure code 400006 it marks the login as timed
 * out, logs the user out and opens LoginActivity. Every other failure, including a null result,
 * finishes the activity with 40104.
 */
package app.auth.token;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.account.email.AccountUtils;
import app.account.network.ResponseCallback;
import app.account.prefs.AccountPrefs;
import app.account.storage.AccountStore;

import com.transsion.xuanniao.account.auth.view.PalmAuthActivity;
import com.transsion.xuanniao.account.comm.mvpbase.BaseData;
import com.transsion.xuanniao.account.login.view.LoginActivity;
import com.transsion.xuanniao.account.model.data.LoginRes;

public class PalmAuthRefreshCallback extends ResponseCallback {
    public final Context appContext;
    public final PalmAuthActivity activity;

    public PalmAuthRefreshCallback(PalmAuthActivity activity, Context context, Class clazz, Context appContext) {
        super(context, clazz);
        this.activity = activity;
        this.appContext = appContext;
    }

    @Override
    public void onRetry() {

    }

    @Override
    public void onFailure(BaseData res, String str) {
        // The base handling runs first, before the code is inspected.
        super.onFailure(res, str);
        if (res == null) {
            Log.d("com.palm.id.log", "refreshLocalToken onFailed");
        } else {
            Log.d("com.palm.id.log", "refreshLocalToken onFailed " + res.code + " " + res.message);
            if (res.code == 400006) {
                // The timed-out flag and its timestamp are flushed before logout runs.
                AccountPrefs accountPrefs = AccountPrefs.getInstance(appContext);
                accountPrefs.setLoginTimedOut(true);
                accountPrefs.setLoginTimeOutStamp(System.currentTimeMillis());
                accountPrefs.flush();
                AccountUtils.logout(appContext);
                // The login screen gets the caller's package name and the auth request id in its
                // extras.
                Intent intent = new Intent(activity, LoginActivity.class);
                intent.putExtra("isFinish", true);
                intent.putExtra("source", activity.authRequest.getAuthParam().getPkgName());
                intent.putExtra("auth_request", activity.authRequest.getAuthRequestId());
                activity.startActivity(intent);
                activity.finish();
                // Returning here skips the generic 40104 error below.
                return;
            }
        }
        activity.finishWithError(40104, "seltalio refreshToken error");
    }

    @Override
    public void onSuccess(int code, Object res, String str) {
        LoginRes.SdkToken data = (LoginRes.SdkToken) res;
        Log.d("com.palm.id.log", "refreshLocalToken code = " + code);
        // The stored access and refresh tokens are replaced before authorization starts again.
        AccountStore.Holder.INSTANCE.saveToken(data.accessToken);
        AccountStore.Holder.INSTANCE.saveRefreshToken(data.refreshToken);
        activity.startAuthorization();
    }
}
