/*
 * Behaves like SetPasswordForResultListener, except the request code is fixed at 9001. The
 * launching activity must match 9001 in onActivityResult to see the outcome. The screen is
 * launched before the "now" choice is reported.
 */
package app.account.password.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.transsion.xuanniao.account.pwd.view.SetPwdActivity;

import tech.palm.lib.athena.AthenaImpl;

/**
 * 启动设置密码
 */
public final class SetPasswordListener implements DialogInterface.OnClickListener {

    public final Activity activity;

    public SetPasswordListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(activity, SetPwdActivity.class);
        activity.startActivityForResult(intent, 9001);
        AthenaImpl.getInstance(activity).noPasswordCl("now");
    }
}
