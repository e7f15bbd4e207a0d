/*
 * Handles a successful cloud-config response for the login presenter. It stamps the local arrival
 * time and works out how far the server clock is from the device clock. It then stores the
 * serialized config and that offset in AccountPrefs and hands the stored config to AthenaImpl.
 * Nothing is stored while the presenter's view is detached, when the result is null, or when it
 * carries no client configs.
 */
package account.login.presenter;

import android.content.Context;

import app.account.network.ResponseCallback;
import app.account.prefs.AccountPrefs;
import com.google.gson.Gson;
import com.transsion.xuanniao.account.model.data.CloudConfigRes;

import tech.palm.lib.athena.AthenaImpl;

public class CloudConfigRequest extends ResponseCallback {

    /**
     * Presenter whose attached view gates storing and whose login activity supplies the Context
     * for preferences and Athena.
     */
    public final LoginPresenter host;

    public CloudConfigRequest(LoginPresenter host, Context context, Class clazz) {
        super(context, clazz);
        this.host = host;
    }

    @Override
    public void onSuccess(int code, Object result, String msg) {
        CloudConfigRes res = (CloudConfigRes) result;

        if (!host.isViewAttached() || res == null || res.cloudClientConfigs == null) {
            return;
        }
        // Set before serialization, so the JSON written below carries the local arrival time.
        res.timeStamp = System.currentTimeMillis();
        // Positive when the server clock is ahead. For example, with validPeriod 5000, a server
        // 8000 ms ahead stores 8000, while one 3000 ms ahead stores 0.
        long diff = res.sysTime - System.currentTimeMillis();
        // Clock differences within the valid period are ignored
        if (Math.abs(diff) <= res.validPeriod) {
            diff = 0;
        }

        Gson gson = new Gson();
        AccountPrefs accountPrefs = AccountPrefs.getInstance(host.getLoginActivity());
        String cloudConfig = gson.toJson(res);
        accountPrefs.beginEdit();
        accountPrefs.editor.putString("key_cloud_config", cloudConfig);
        accountPrefs.beginEdit();
        accountPrefs.editor.putLong("key_time_diff", diff);
        accountPrefs.flush();

        // Runs only after both values are flushed to the preferences.
        AthenaImpl.getInstance(host.getLoginActivity()).remoteConfigReceived(accountPrefs.getCloudConfig());
    }

    @Override
    public void onRetry() {
    }


}
