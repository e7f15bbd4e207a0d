/*
 * Exchange of an authorization code for a token at /client/token-crypt.
 */
package com.transsion.xuanniao.account.auth.data;

import java.io.Serializable;

/**
 * Plain Serializable holder of the five token-request fields; each setter only assigns its field,
 * and the fields are public, so callers can set them either way.
 */
public class AuthTokenReq implements Serializable {
    public String clientId;
    public String redirectUri;
    public String scope;
    public String code;
    public String grantType;

    public void setClientId(String clientId) { this.clientId = clientId; }
    public void setRedirectUri(String redirectUri) { this.redirectUri = redirectUri; }
    public void setScope(String scope) { this.scope = scope; }
    public void setCode(String code) { this.code = code; }
    public void setGrantType(String grantType) { this.grantType = grantType; }
}
