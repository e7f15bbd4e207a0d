/*
 * Dialog button handler with the same effect as LaterPasswordListener: it reports "later" through
 * AthenaImpl.noPasswordCl and does nothing else.
 */
package app.account.password.dialog;

import android.app.Activity;
import android.content.DialogInterface;

import tech.palm.lib.athena.AthenaImpl;

/**
 * 稍后设置密码
 */
public final class SkipPasswordListener implements DialogInterface.OnClickListener {

    public final Activity activity;

    public SkipPasswordListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AthenaImpl.getInstance(activity).noPasswordCl("later");
    }
}
