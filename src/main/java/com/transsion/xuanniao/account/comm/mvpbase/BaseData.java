/*
 * Serializable response base holding a numeric code, a message and extended error details.
 */
package com.transsion.xuanniao.account.comm.mvpbase;

import com.transsion.xuanniao.account.model.data.ErrorExtend;

import java.io.Serializable;

public class BaseData implements Serializable {
    public int code;
    public String message;
    public ErrorExtend errorExtend;

}
