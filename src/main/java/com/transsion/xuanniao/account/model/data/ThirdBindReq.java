/*
 * Request pairing an external provider type with its token.
 */
package com.transsion.xuanniao.account.model.data;

import java.io.Serializable;

public class ThirdBindReq implements Serializable {
    public int thirdType;
    public String token;
}
