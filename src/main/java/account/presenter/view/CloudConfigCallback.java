/*
 * Saves a fetched cloud configuration. On success, while the view is attached and the reply has
 * client configs, it stamps the current time and stores the reply as Gson JSON in preferences
 * under "key_cloud_config". It then shows the verify prompt if the privacy check asks for it, and
 * passes the stored config to the Athena remote-config hook. Retry does nothing.
 */
package account.presenter.view;

import android.content.Context;

import app.account.network.ResponseCallback;
import app.account.prefs.AccountPrefs;

import com.google.gson.Gson;
import com.transsion.xuanniao.account.model.data.CloudConfigRes;

import tech.palm.lib.athena.AthenaImpl;

public class CloudConfigCallback extends ResponseCallback {
    public final UserCenterPresenter presenter;

    public CloudConfigCallback(UserCenterPresenter presenter, Context context, Class responseClazz) {
        super(context, responseClazz);
        this.presenter = presenter;
    }

    @Override
    public void onRetry() {
    }

    @Override
    public void onSuccess(int code, Object data, String msg) {
        CloudConfigRes res = (CloudConfigRes) data;
        if (!presenter.isViewAttached()
                || res == null || res.cloudClientConfigs == null) return;
        // The timestamp is set before serialization, so the saved JSON records when this config
        // was received.
        res.timeStamp = System.currentTimeMillis();
        Gson gson = new Gson();
        AccountPrefs prefs = AccountPrefs.getInstance(presenter.getActivityView());
        String json = gson.toJson(res);
        // beginEdit must come before editor is used, and flush writes the change.
        prefs.beginEdit();
        prefs.editor.putString("key_cloud_config", json);
        prefs.flush();
        // This check runs after the save, so it sees the config that was just received.
        if (CloudConfigRes.privacyNeedAgree(presenter.getActivityView())) {//要求隐私政策弹窗
            presenter.view.showVerify();
        }
        // The config is read back from preferences here, not taken from res, so Athena gets
        // exactly what was stored.
        AthenaImpl.getInstance(presenter.getActivityView()).remoteConfigReceived(prefs.getCloudConfig());
    }
}
