/*
 * Serializable holder for two public strings, uploadUrl and avatarUrl.
 */
package com.transsion.xuanniao.account.model.data;

import java.io.Serializable;

public class AvatarRes implements Serializable {
    public String uploadUrl;

    public String avatarUrl;
}
