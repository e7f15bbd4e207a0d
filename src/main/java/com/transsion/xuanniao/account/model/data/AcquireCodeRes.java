/*
 * Answer to acquire-code: the ticket that the verify-code request hands back.
 */
package com.transsion.xuanniao.account.model.data;

import java.io.Serializable;

public class AcquireCodeRes implements Serializable {
    public String ticket;

    public String getTicket() { return ticket; }
}
