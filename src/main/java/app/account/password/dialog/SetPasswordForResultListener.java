/*
 * Dialog button handler that opens SetPwdActivity for a result under a request code chosen by the
 * caller. It then reports the "now" choice through AthenaImpl.noPasswordCl.
 */
package app.account.password.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.transsion.xuanniao.account.pwd.view.SetPwdActivity;

import tech.palm.lib.athena.AthenaImpl;

/**
 * 返回结果，启动设置密码
 */
public final class SetPasswordForResultListener implements DialogInterface.OnClickListener {

    public final Activity activity;
    /**
     * Android hands this code back to the activity's onActivityResult, so the caller can tell this
     * launch apart from its other requests.
     */
    public final int requestCode;

    public SetPasswordForResultListener(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(activity, SetPwdActivity.class);
        activity.startActivityForResult(intent, requestCode);
        AthenaImpl.getInstance(activity).noPasswordCl("now");
    }
}
