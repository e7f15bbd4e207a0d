/*
 * Request that checks a verification code against the ticket of acquire-code. verifyId is echoed
 * in the encrypted answer.
 */
package com.transsion.xuanniao.account.model.data;

import java.io.Serializable;

/**
 * Its setters only assign, so phone, email, ticket and the code stay null until set, and nothing
 * here checks which of phone or email was filled.
 */
public class VerifyCodeReq implements Serializable {
    public String sceneCode;
    public String clientId;
    /**
     * The only field with a getter, so code that reads the request back after sending can pair the
     * echoed value with it.
     */
    public String verifyId;
    public String phone;
    public String email;
    /**
     * This is the value from AcquireCodeRes.getTicket, so acquire-code has to answer before this
     * request can be filled.
     */
    public String ticket;
    public String verificationCode;

    public void setSceneCode(String sceneCode) { this.sceneCode = sceneCode; }
    public void setClientId(String clientId) { this.clientId = clientId; }
    public void setVerifyId(String verifyId) { this.verifyId = verifyId; }
    public String getVerifyId() { return verifyId; }
    public void setPhone(String phone) { this.phone = phone; }
    public void setEmail(String email) { this.email = email; }
    public void setTicket(String ticket) { this.ticket = ticket; }
    public void setVerificationCode(String verificationCode) { this.verificationCode = verificationCode; }
}
