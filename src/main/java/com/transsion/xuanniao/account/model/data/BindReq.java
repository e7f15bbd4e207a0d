/*
 * Request that binds a phone or email, with the code sent to it.
 */
package com.transsion.xuanniao.account.model.data;

import java.io.Serializable;

public class BindReq implements Serializable {
    public String phone;
    public String email;
    public String verificationCode;

    public void setPhone(String phone) { this.phone = phone; }
    public void setEmail(String email) { this.email = email; }
    public void setVerificationCode(String verificationCode) { this.verificationCode = verificationCode; }
}
