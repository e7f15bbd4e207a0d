package com.transsion.xuanniao.account.model.data;

import java.io.Serializable;

/**
 * Serializable holder for an int resId, an int category and two booleans, with select starting
 * false. It also declares three string key constants.
 */
public class CloudItem implements Serializable {
    public static final String KEY_STRING_ID = "string_id";
    public static final String KEY_SYNC_STATE = "sync_state";
    public static final String KEY_CATEGORY = "category";

    public int resId;
    public int category;
    public boolean select = false;
    public boolean state;
}
