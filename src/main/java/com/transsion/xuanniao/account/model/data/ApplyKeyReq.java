/*
 * Serializable request holding keyId, the publicKey1061 string and a deviceId.
 */
package com.transsion.xuanniao.account.model.data;

import java.io.Serializable;

public class ApplyKeyReq implements Serializable {
    public String keyId;
    public String publicKey1061;
    public String deviceId;
}
