/*
 * Serializable login fields plus captchaTicket and captchaCode; extraInfo starts at 1, unlike in
 * LoginReq.
 */
package com.transsion.xuanniao.account.model.data;

import java.io.Serializable;

public class LoginCaptchaReq implements Serializable {

    public String username;
    public String password;
    public String clientId;
    public int extraInfo = 1;
    public String otherAppId;
    public String captchaTicket;
    public String captchaCode;
    public String phone;
    public String email;
}
