/*
 * Request for a verification code sent to a phone or email, after the captcha was answered.
 */
package com.transsion.xuanniao.account.model.data;

import java.io.Serializable;

public class AcquireCodeReq implements Serializable {
    public String sceneCode;
    public String clientId;
    public String captchaCode;
    public String captchaTicket;
    public String phone;
    public String email;

    public void setSceneCode(String sceneCode) { this.sceneCode = sceneCode; }
    public void setClientId(String clientId) { this.clientId = clientId; }
    public void setCaptchaCode(String captchaCode) { this.captchaCode = captchaCode; }
    public void setCaptchaTicket(String captchaTicket) { this.captchaTicket = captchaTicket; }
    public void setPhone(String phone) { this.phone = phone; }
    public void setEmail(String email) { this.email = email; }
}
