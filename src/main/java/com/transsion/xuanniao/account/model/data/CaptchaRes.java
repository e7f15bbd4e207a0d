/*
 * Serializable bean with three private strings: captchaBase64, captchaTicket and captchaCode. Each
 * field has a plain getter and setter that read or write it directly, with no checks, defaults or
 * conversion, so a null set here is returned as null.
 */
package com.transsion.xuanniao.account.model.data;

import java.io.Serializable;

public class CaptchaRes  implements Serializable {
    private String captchaBase64;

    private String captchaTicket;

    private String captchaCode;

    public String getCaptchaBase64() {
        return captchaBase64;
    }

    public void setCaptchaBase64(String captchaBase64) {
        this.captchaBase64 = captchaBase64;
    }

    public String getCaptchaTicket() {
        return captchaTicket;
    }

    public void setCaptchaTicket(String captchaTicket) {
        this.captchaTicket = captchaTicket;
    }

    public String getCaptchaCode() {
        return captchaCode;
    }

    public void setCaptchaCode(String captchaCode) {
        this.captchaCode = captchaCode;
    }
}
