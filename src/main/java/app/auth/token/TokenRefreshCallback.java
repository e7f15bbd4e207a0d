/*
 * Handles the result of a token refresh started from the authorization screen. On success it
 * stores the new access and refresh tokens in AccountStore, then resumes approval through
 * PalmAuthActivity2.confirmAuthorization using the pending scope request's approval params. On
 * failure the base class runs first. Code 400006 then marks the login as timed out, logs out and
 * opens LoginActivity. Every other failure, including a null response, ends the activity with
 * error 40104.
 */
package app.auth.token;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import app.account.network.ResponseCallback;
import app.account.prefs.AccountPrefs;
import app.account.storage.AccountStore;
import app.account.email.AccountUtils;

import com.transsion.xuanniao.account.auth.view.PalmAuthActivity2;
import com.transsion.xuanniao.account.comm.mvpbase.BaseData;
import com.transsion.xuanniao.account.login.view.LoginActivity;
import com.transsion.xuanniao.account.model.data.LoginRes;

public class TokenRefreshCallback extends ResponseCallback {
  /**
   * Holds the last constructor argument, not the context given to super; preferences and logout
   * use it.
   */
  public final Context context;
  public final PalmAuthActivity2 activity;

  public TokenRefreshCallback(PalmAuthActivity2 activity, Context context, Class clazz, Context baseContext) {
    super(context, clazz);
    this.activity = activity;
    this.context = baseContext;
  }

  @Override
  public void onRetry() {

  }

  @Override
  public void onSuccess(int code, Object data, String message) {
    // The cast requires data to be a LoginRes.SdkToken; any other type throws ClassCastException.
    LoginRes.SdkToken result = (LoginRes.SdkToken) data;
    Log.d("com.palm.id.log", "refreshLocalToken code = " + code);
    AccountStore.Holder.INSTANCE.saveToken(result.accessToken);
    AccountStore.Holder.INSTANCE.saveRefreshToken(result.refreshToken);
    PalmAuthActivity2.confirmAuthorization(activity, activity.scopeRequest.getApprovalParams());
  }

  @Override
  public void onFailure(BaseData response, String errMsg) {
    super.onFailure(response, errMsg);
    if (response == null) {
      Log.d("com.palm.id.log", "refreshLocalToken onFailed");
    } else {
      Log.d("com.palm.id.log", "refreshLocalToken onFailed " + response.code + " " + response.message);
      // The session is no longer valid: mark the login as timed out and send the user to log in again
      if (response.code == 400006) {
        AccountPrefs pm = AccountPrefs.getInstance(context);
        pm.setLoginTimedOut(true);
        pm.setLoginTimeOutStamp(System.currentTimeMillis());
        pm.flush();
        AccountUtils.logout(context);
        // The extras carry the calling package and the auth request id, so the login screen
        // receives the identity of the pending request.
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra("isFinish", true);
        intent.putExtra("source", activity.authRequest.getAuthParam().getPkgName());
        intent.putExtra("auth_request", activity.authRequest.getAuthRequestId());
        activity.startActivity(intent);
        // Returning here skips the generic finishWithError below, so a timed-out session only
        // reroutes to login.
        activity.finish();
        return;
      }
    }
    activity.finishWithError(40104, "seltalio refreshToken error");
  }
}
