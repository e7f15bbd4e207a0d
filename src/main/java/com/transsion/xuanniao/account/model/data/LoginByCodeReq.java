/*
 * Login with a verification code sent to a phone or email.
 */
package com.transsion.xuanniao.account.model.data;

import java.io.Serializable;

/**
 * A plain Serializable holder whose setters only assign, so nothing here checks that a phone or an
 * email is set, or that only one of them is.
 */
public class LoginByCodeReq implements Serializable {
    /**
     * A primitive int, so it stays 0 when setExtraInfo is never called, while the String fields
     * stay null.
     */
    public int extraInfo;
    public String phone;
    public String email;
    public String verificationCode;
    public String clientId;

    public void setExtraInfo(int extraInfo) { this.extraInfo = extraInfo; }
    public void setPhone(String phone) { this.phone = phone; }
    public void setEmail(String email) { this.email = email; }
    public void setVerificationCode(String verificationCode) { this.verificationCode = verificationCode; }
    public void setClientId(String clientId) { this.clientId = clientId; }
}
