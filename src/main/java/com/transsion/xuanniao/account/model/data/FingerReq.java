/*
 * Serializable holder of finger, palmAccountId and deviceId strings.
 */
package com.transsion.xuanniao.account.model.data;

import java.io.Serializable;

public class FingerReq implements Serializable {

    public String finger;
    public String palmAccountId;
    public String deviceId;

}
