package com.transsion.xuanniao.account.model.data;

import java.io.Serializable;

/**
 * Serializable holder for public token and refreshToken strings and an isKeyUploaded flag.
 */
public class Config implements Serializable {
    public String token;
    public String refreshToken;
    public boolean isKeyUploaded;
}
