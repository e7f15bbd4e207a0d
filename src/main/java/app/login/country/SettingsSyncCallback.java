/*
 * Receives the outcome of a settings synchronization through TPMSDelegator and only logs success
 * or the failure code; the constructor keeps nothing from the activity.
 */
package app.login.country;

import android.util.Log;

import com.hoffnung.tpms_sdk.TPMSDelegator;
import com.transsion.xuanniao.account.login.view.LoginActivity;

public class SettingsSyncCallback implements TPMSDelegator.Callback {

    public SettingsSyncCallback(LoginActivity activity) {

    }

    @Override
    public void onSuccess() {
        Log.d("com.palm.id.log", "synchronizeSetting onSuccess");
    }

    @Override
    public void onFail(int code) {
        Log.d("com.palm.id.log", "synchronizeSetting onFail code  = " + code);
    }
}
