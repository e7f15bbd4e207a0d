/*
 * Obtains a Facebook access token and passes it to a FacebookTokenCallback. A cached token that
 * has not expired is delivered at once. Otherwise a new CallbackManager is registered with
 * LoginManager and a read-permission login starts, with the token delivered on success. The
 * loggingIn flag blocks overlapping attempts and is cleared on success, cancel and error.
 */
package app.login.country;

import android.app.Activity;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.List;

public class FacebookLoginHelper {

    public CallbackManager callbackManager;
    public List<String> permissions = Arrays.asList("email", "user_likes", "user_status", "user_birthday", "public_profile", "user_friends");
    /**
     * Replaced on every call, even one rejected because a login is running, so the latest caller
     * receives the pending token.
     */
    public FacebookTokenCallback tokenCallback;
    public boolean loggingIn = false;

    public void startFacebookLogin(Activity activity, FacebookTokenCallback callback) {
        tokenCallback = callback;
        if (loggingIn) return;
        loggingIn = true;
        boolean isLoggedIn;
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        isLoggedIn = accessToken != null && !accessToken.isExpired();

        if (isLoggedIn) {
            tokenCallback.onToken(accessToken.getToken());
            loggingIn = false;
        } else {
            // The Facebook SDK delivers the login result only if the activity forwards
            // onActivityResult to this manager.
            callbackManager = CallbackManager.Factory.create();

            LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    loggingIn = false;
                    if (tokenCallback != null) {
                        tokenCallback.onToken(loginResult.getAccessToken().getToken());
                    }
                }

                @Override
                public void onCancel() {
                    // Cancel and error only log and reset the flag; the token callback is not
                    // called.
                    Log.e("facebookLogin", "cancel");
                    loggingIn = false;
                }

                @Override
                public void onError(FacebookException error) {
                    Log.e("facebookLogin", error.getMessage());
                    loggingIn = false;
                }
            });

            LoginManager.getInstance().logInWithReadPermissions(activity, permissions);
        }
    }

    public interface FacebookTokenCallback {
        void onToken(String token);
    }
}
