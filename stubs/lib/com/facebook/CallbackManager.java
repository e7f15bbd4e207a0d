// Stand-in for the Facebook callback manager: turns the login screen's activity result into the registered callback.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginResult;

public class CallbackManager {
    // Request code of the login screen
    public static final int LOGIN_REQUEST_CODE = 64206;

    public FacebookCallback<LoginResult> callback;

    public void registerCallback(FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    // The login screen answers RESULT_OK with the extra token (and expires_at, ms), or the extra error
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LOGIN_REQUEST_CODE || callback == null) {
            return false;
        }
        String error = data != null ? data.getStringExtra("error") : null;
        String token = data != null ? data.getStringExtra("token") : null;
        if (error != null) {
            callback.onError(new FacebookException(error));
        } else if (resultCode == Activity.RESULT_OK && token != null) {
            AccessToken accessToken = new AccessToken(token, data.getLongExtra("expires_at", Long.MAX_VALUE));
            AccessToken.current = accessToken;
            callback.onSuccess(new LoginResult(accessToken));
        } else {
            callback.onCancel();
        }
        return true;
    }

    public static class Factory {

        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
