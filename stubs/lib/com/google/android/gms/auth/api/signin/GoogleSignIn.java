// Stand-in for Google sign-in: makes the client and reads the account back from the sign-in screen's result intent.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {
    // Status code of a sign-in left without an account
    public static final int SIGN_IN_CANCELLED = 12501;

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String idToken = data != null ? data.getStringExtra("id_token") : null;
        if (idToken == null) {
            int status = data != null ? data.getIntExtra("status_code", SIGN_IN_CANCELLED) : SIGN_IN_CANCELLED;
            return new Task<>(null, new ApiException(status, "no account"));
        }
        return new Task<>(new GoogleSignInAccount(idToken, data.getStringExtra("email")), null);
    }
}
