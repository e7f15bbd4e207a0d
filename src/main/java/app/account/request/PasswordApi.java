/*
 * Verifies a password with the server. The request carries a verify id built from the current time
 * and is wrapped by the common request builder using the account store's cipher parameters.
 */
package app.account.request;

import android.content.Context;

import com.transsion.xuanniao.account.model.data.CommReq;

import java.util.HashMap;

import app.account.network.NetworkRequester;
import app.account.network.ResponseCallback;
import app.account.storage.AccountStore;
import app.account.storage.CipherParams;

public class PasswordApi {

    public <T> void verifyPassword(Context context, String password, ResponseCallback<T> responseCallback) throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        params.put("password", password);
        // The verify id is the current time in milliseconds as a decimal string, so a clock value
        // of 123456 becomes "123456".
        String verifyId = String.valueOf(System.currentTimeMillis());
        params.put("verifyId", verifyId);
        CipherParams cipherParams = AccountStore.Holder.INSTANCE.getCipherParams();
        // The cipher parameters are named with the verify id before both the request builder and
        // the callback use them.
        cipherParams.name = verifyId;
        responseCallback.cipherParams = cipherParams;
        Object req = CommReq.generateReq(context, cipherParams, params);
        NetworkRequester networkRequester = new NetworkRequester(context);
        // Both branches send the same generated request; only the endpoint path differs.
        if (AccountStore.Holder.INSTANCE.available) {
            networkRequester.fetch("/sdk/password/verify-crypt", req, responseCallback);
        } else {
            networkRequester.fetch("/sdk/password/verify", req, responseCallback);
        }
    }


}
