/*
 * Serializable password reset request: contact, verification ticket and code, new password and
 * client ID.
 */
package com.transsion.xuanniao.account.model.data;

import java.io.Serializable;

public class ResetPwdReq implements Serializable {
    public String email;
    public String phone;
    public String ticket;
    public String password;
    public String verificationCode;
    public String clientId;
}
