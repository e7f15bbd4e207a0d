/*
 * Wraps the profile server calls: fetching and updating the profile, requesting an avatar upload
 * URL, and binding a phone or email. The fetch, update and bind calls each take the account
 * store's cipher parameters, give them to the callback, and wrap the payload with the common
 * request builder. Each of them then picks the crypt endpoint when the store is available. The
 * avatar URL call skips these steps and sends its map as is.
 */
package app.account.request;

import android.content.Context;

import com.transsion.xuanniao.account.model.data.BindReq;
import com.transsion.xuanniao.account.model.data.CommReq;

import java.util.HashMap;

import app.account.network.NetworkRequester;
import app.account.network.ResponseCallback;
import app.account.storage.AccountStore;
import app.account.storage.CipherParams;

public class ProfileApi {

    public <T> void getProfile(Context context, ResponseCallback<T> responseCallback) throws Exception {
        NetworkRequester networkRequester = new NetworkRequester(context);
        CipherParams cipherParams = AccountStore.Holder.INSTANCE.getCipherParams();
        responseCallback.cipherParams = cipherParams;
        HashMap<String, String> params = new HashMap<>();
        // The map carries only a fixed sign entry; the profile fetch sends no other fields.
        params.put("sign", "sign");
        Object req = CommReq.generateReq(context, cipherParams, params);
        if (AccountStore.Holder.INSTANCE.available) {
            networkRequester.fetch("/sdk/account/get-profile-crypt", req, responseCallback);
        } else {
            // On the plain path the raw map goes out instead of the generated request.
            networkRequester.fetch("/sdk/account/get-profile", params, responseCallback);
        }
    }

    /**
     * Sends the file extension and size without the cipher step; a null byteCount is stored in the
     * map as a null value.
     */
    public <T> void generateAvatarUrl(Context context, String extension, Long byteCount, ResponseCallback<T> responseCallback) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("extension", extension);
        params.put("byteCount", byteCount);
        NetworkRequester networkRequester = new NetworkRequester(context);
        networkRequester.fetch("/sdk/account/generate-avatar-url", params, responseCallback);
    }

    public <T> void updateProfile(Context context, Object params, ResponseCallback<T> responseCallback) throws Exception {
        NetworkRequester networkRequester = new NetworkRequester(context);
        CipherParams cipherParams = AccountStore.Holder.INSTANCE.getCipherParams();
        responseCallback.cipherParams = cipherParams;
        // The caller's params object goes straight into the request builder with no checks here.
        Object req = CommReq.generateReq(context, cipherParams, params);
        if (AccountStore.Holder.INSTANCE.available) {
            networkRequester.fetch("/sdk/account/update-profile-crypt", req, responseCallback);
        } else {
            // Unlike getProfile, both branches here send the generated request.
            networkRequester.fetch("/sdk/account/update-profile", req, responseCallback);
        }
    }

    /**
     * 绑定邮箱手机号
     */
    public <T> void bindPhoneEmail(Context context, BindReq bindReq, ResponseCallback<T> responseCallback) throws Exception {
        // Follows the same cipher-and-branch steps as updateProfile, with the bind request as the
        // payload.
        NetworkRequester networkRequester = new NetworkRequester(context);
        CipherParams cipherParams = AccountStore.Holder.INSTANCE.getCipherParams();
        responseCallback.cipherParams = cipherParams;
        Object req = CommReq.generateReq(context, cipherParams, bindReq);
        if (AccountStore.Holder.INSTANCE.available) {
            networkRequester.fetch("/sdk/account/bind-phone-email-crypt", req, responseCallback);
        } else {
            networkRequester.fetch("/sdk/account/bind-phone-email", req, responseCallback);
        }
    }
}
