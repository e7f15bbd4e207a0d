/*
 * Handles verification codes and captchas for one scene, which is fixed when the object is
 * constructed. Each call stamps the scene code, and the SDK's app name as client id, onto its
 * request. Acquiring a code or a captcha sends plain data. Verifying a code also adds a timestamp
 * verify id, wraps the request with the account store's cipher parameters, and picks the crypt
 * endpoint when the store is available.
 */
package app.account.request;

import android.content.Context;

import com.transsion.xuanniao.account.model.data.AcquireCodeReq;
import com.transsion.xuanniao.account.model.data.CommReq;
import com.transsion.xuanniao.account.model.data.VerifyCodeReq;

import java.util.HashMap;

import app.account.network.NetworkRequester;
import app.account.network.ResponseCallback;
import app.account.storage.AccountStore;
import app.account.storage.CipherParams;
import seltalio.auth.SdkConfig;

public class VerificationApi {

    /**
     * The scene code is copied into every request; because the field is public, changing it
     * affects all later calls.
     */
    public String mSceneCode;

    public VerificationApi(String sceneCode) {
        this.mSceneCode = sceneCode;
    }

    public <T> void acquireCode(Context context, AcquireCodeReq params, ResponseCallback<T> responseCallback) {
        // The caller's request object is modified in place before it is sent.
        params.setSceneCode(mSceneCode);
        params.setClientId(SdkConfig.INSTANCE.appName);
        NetworkRequester networkRequester = new NetworkRequester(context);
        networkRequester.fetch("/sdk/verification/acquire-code", params, responseCallback);
    }

    public <T> void verifyCode(Context context, VerifyCodeReq params, ResponseCallback<T> responseCallback) throws Exception {
        params.setSceneCode(mSceneCode);
        params.setClientId(SdkConfig.INSTANCE.appName);
        // The verify id is the current time in milliseconds, so two calls in the same millisecond
        // get the same id.
        params.setVerifyId(String.valueOf(System.currentTimeMillis()));
        CipherParams cipherParams = AccountStore.Holder.INSTANCE.getCipherParams();
        // Reading the id back from params keeps the cipher name equal to the value that is sent.
        cipherParams.name = params.getVerifyId();
        responseCallback.cipherParams = cipherParams;
        Object req = CommReq.generateReq(context, cipherParams, params);
        NetworkRequester networkRequester = new NetworkRequester(context);
        if (AccountStore.Holder.INSTANCE.available) {
            networkRequester.fetch("/sdk/verification/verify-code-crypt", req, responseCallback);
        } else {
            networkRequester.fetch("/sdk/verification/verify-code", req, responseCallback);
        }

    }

    public <T> void acquireCaptcha(Context context, ResponseCallback<T> responseCallback) {
        HashMap<String, Object> params = new HashMap<>();
        // Captcha requests build their own map rather than taking a request object from the
        // caller.
        params.put("sceneCode", mSceneCode);
        params.put("clientId", SdkConfig.INSTANCE.appName);
        NetworkRequester networkRequester = new NetworkRequester(context);
        networkRequester.fetch("/sdk/verification/acquire-captcha", params, responseCallback);
    }
}
