/*
 * Serializable base holding timestamp, validTime and verifyId; AccountRes inherits all three
 * fields.
 */
package com.transsion.xuanniao.account.model.data;

import java.io.Serializable;

public class BaseEncryptRes implements Serializable {

    public long timestamp;

    public long validTime;

    public String verifyId;

}
