/*
 * A serializable pair of a display name and an integer option type.
 */
package com.transsion.xuanniao.account.model.data;

import java.io.Serializable;

public class OptionItem implements Serializable {
    public String optionName;
    public int optionType;
}
