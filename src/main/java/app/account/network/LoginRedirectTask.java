/*
 * Runs on the main thread when refreshToken gets a 400 with body code 400006. It marks the login
 * as timed out with the current time, flushes the prefs, and logs out through AccountUtils. If the
 * CloudUtils foreground check passes, it also opens UserCenterActivity.
 */
package app.account.network;

import android.content.Intent;
import android.util.Log;

import com.transsion.xuanniao.account.center.view.UserCenterActivity;

import app.account.email.AccountUtils;
import app.account.prefs.AccountPrefs;

import tech.palm.lib.utils.CloudUtils;

public class LoginRedirectTask implements Runnable {
    public final ResponseCallback callback;
    public LoginRedirectTask(ResponseCallback callback) {
        this.callback = callback;
    }
    @Override
    public void run() {
        AccountPrefs accountPrefs = AccountPrefs.getInstance(callback.context);
        accountPrefs.setLoginTimedOut(true);
        accountPrefs.setLoginTimeOutStamp(System.currentTimeMillis());
        // The flush comes before logout, so the flag and the stamp are committed first.
        accountPrefs.flush();

        AccountUtils.logout(callback.context);

        if (CloudUtils.isSeltaLioForeground(callback.context)) {
            Log.d("com.palm.id.log", " postLogin ----->");
            Intent mIntent = new Intent(callback.context, UserCenterActivity.class);
            // FLAG_ACTIVITY_CLEAR_TOP reuses a UserCenterActivity already in the task and finishes
            // the activities above it; NEW_TASK lets a callback made with the application context start it.
            mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            callback.context.startActivity(mIntent);
        }
    }
}
