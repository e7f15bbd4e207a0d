/*
 * Keeps the security-center activity for use as a FingerprintHelper listener; no listener methods
 * are defined in this class.
 */
package app.account.center.ui;

import com.transsion.xuanniao.account.center.view.SafeCenterActivity;

import app.account.popup.FingerprintHelper;

/**
 * Implementation of FingerprintListener
 */
public class SafeCenterListener implements FingerprintHelper.FingerprintListener {

    public final SafeCenterActivity activity;

    public SafeCenterListener(SafeCenterActivity activity) {
        this.activity = activity;
    }

}
