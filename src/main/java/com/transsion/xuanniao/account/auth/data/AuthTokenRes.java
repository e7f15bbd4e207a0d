/*
 * Serializable holder for token fields; its class is passed to the callback that handles the code
 * exchange.
 */
package com.transsion.xuanniao.account.auth.data;

import java.io.Serializable;

public class AuthTokenRes implements Serializable {
    public String accessToken;
    public String refreshToken;
    public String tokenType;
    public String openId;
    public String scope;
    public int expiresIn;
}
