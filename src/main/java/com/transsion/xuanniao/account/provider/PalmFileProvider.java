/*
 * Subclass of the androidx FileProvider with no added behavior.
 */
package com.transsion.xuanniao.account.provider;

import androidx.core.content.FileProvider;

public class PalmFileProvider extends FileProvider {
}
