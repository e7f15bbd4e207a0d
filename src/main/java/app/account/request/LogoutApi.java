/*
 * Sends a logout call to the server with a null request body and passes the outcome to the
 * caller's callback.
 */
package app.account.request;

import android.content.Context;

import app.account.network.NetworkRequester;
import app.account.network.ResponseCallback;

public class LogoutApi {

    public <T> void logout(Context context, ResponseCallback<T> responseCallback) {
        NetworkRequester networkRequester = new NetworkRequester(context);
        networkRequester.fetch("/sdk/login/logout", null, responseCallback);
    }

}
