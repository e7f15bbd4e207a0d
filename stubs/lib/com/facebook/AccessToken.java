// Stand-in for the Facebook access token: the token the login screen returned, kept as the current one.
package com.facebook;

public class AccessToken {
    public static AccessToken current;

    public final String token;
    // ms since the epoch; Long.MAX_VALUE when the login screen gave no expiry
    public final long expiresAt;

    public AccessToken(String token, long expiresAt) {
        this.token = token;
        this.expiresAt = expiresAt;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expiresAt;
    }

    public String getToken() {
        return token;
    }
}
