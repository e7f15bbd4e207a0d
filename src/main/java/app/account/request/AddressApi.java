/*
 * Requests the user's address list from the server. It picks the encrypted or the plain endpoint
 * depending on whether the account store reports itself available.
 */
package app.account.request;

import android.content.Context;

import com.transsion.xuanniao.account.model.data.CommReq;

import java.util.HashMap;

import app.account.network.NetworkRequester;
import app.account.network.ResponseCallback;
import app.account.storage.AccountStore;
import app.account.storage.CipherParams;

public class AddressApi {

    public <T> void listAddresses(Context context, ResponseCallback<T> responseCallback) throws Exception {
        NetworkRequester networkRequester = new NetworkRequester(context);
        CipherParams cipherParams = AccountStore.Holder.INSTANCE.getCipherParams();
        // The callback is given the same cipher parameters that are used to build the request
        // below.
        responseCallback.cipherParams = cipherParams;
        HashMap<String, String> params = new HashMap<>();
        params.put("sign", "sign");
        Object req = CommReq.generateReq(context, cipherParams, params);
        // Only the crypt endpoint receives the generated request; the plain endpoint is sent the
        // raw params map instead.
        if (AccountStore.Holder.INSTANCE.available) {
            networkRequester.fetch("/app/address/list-crypt", req, responseCallback);
        } else {
            networkRequester.fetch("/app/address/list", params, responseCallback);
        }
    }
}
