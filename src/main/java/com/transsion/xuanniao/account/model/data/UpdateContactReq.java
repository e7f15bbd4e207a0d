/*
 * Request carrying an id with new email, phone and user name values.
 */
package com.transsion.xuanniao.account.model.data;

import java.io.Serializable;

public class UpdateContactReq implements Serializable {
    public String id;
    public String email;
    public String phone;

    public String userName;
}
