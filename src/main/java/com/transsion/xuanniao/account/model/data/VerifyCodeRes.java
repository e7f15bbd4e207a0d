/*
 * Answer to verify-code (decrypted); callers only check that it arrived.
 */
package com.transsion.xuanniao.account.model.data;

import java.io.Serializable;

public class VerifyCodeRes implements Serializable {
}
