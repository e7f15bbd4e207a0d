/*
 * Serializable login fields; extraInfo is a plain int, so it is 0 unless set.
 */
package com.transsion.xuanniao.account.model.data;

import java.io.Serializable;

public class LoginReq implements Serializable {

    public String username;
    public String password;
    public String clientId;
    public String phone;
    public String email;
    public int extraInfo;

}
