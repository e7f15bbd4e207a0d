/*
 * Serializable request carrying public phone, userName and email strings.
 */
package com.transsion.xuanniao.account.model.data;

import java.io.Serializable;

public class AddContactReq implements Serializable {

    public String phone;
    public String userName;
    public String email;
}
