/*
 * Holds a login or registration response: the account, a token bundle and the external identities
 * already linked. Everything is Serializable, so the whole object can travel in an Intent or
 * Bundle.
 */
package com.transsion.xuanniao.account.model.data;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class LoginRes extends BaseEncryptRes implements Serializable {
    public AccountRes account;
    public SdkToken token;
    public ArrayList<AuthorizeThird> loginedThird;
    private String otherOpenId;
    public static final String REGISTER = "REGISTER";
    public static final String LOGIN = "LOGIN";

    public ArrayList<AuthorizeThird> getLoginedThird() {
        return loginedThird;
    }

    public void setLoginedThird(ArrayList<AuthorizeThird> loginedThird) {
        this.loginedThird = loginedThird;
    }

    /**
     * Never returns null or empty: a missing or empty otherOpenId comes back as the string "0", so
     * callers can use the result directly.
     */
    public String getOtherOpenId() {
        return TextUtils.isEmpty(otherOpenId) ? "0" : otherOpenId;
    }

    public static class SdkToken implements Serializable {
        public String accessToken;
        public String refreshToken;
        public String authTicket;
        public String eventType;
    }

    public static class AuthorizeThird implements Serializable {
        public Long accountId;
        public String appId;
        public String openId;
        public String displayName;
    }
}
