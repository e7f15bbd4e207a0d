/*
 * Extra error fields; getEndTime turns remainingTime, in milliseconds, into an absolute deadline
 * on the device clock.
 */
package com.transsion.xuanniao.account.model.data;

import java.io.Serializable;

public class ErrorExtend implements Serializable {

    public boolean needCaptcha;
    public long remainingTime;
    public long currentTime;

    private Long endTime;


    public Long getEndTime() {
        return System.currentTimeMillis() + remainingTime;
    }
}
