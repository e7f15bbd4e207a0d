/*
 * Serializable holder for three page addresses: privacy, usage and FAQ.
 */
package com.transsion.xuanniao.account.model.data;

import java.io.Serializable;

public class PolicyRes implements Serializable {
    public String privacyUrl;
    public String usageUrl;
    public String faqUrl;
}
