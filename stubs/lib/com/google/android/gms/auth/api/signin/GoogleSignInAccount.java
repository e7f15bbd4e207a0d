// Stand-in for the Google account returned by the sign-in screen.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    public final String idToken;
    public final String email;

    public GoogleSignInAccount(String idToken, String email) {
        this.idToken = idToken;
        this.email = email;
    }

    public String getIdToken() {
        return idToken;
    }
}
