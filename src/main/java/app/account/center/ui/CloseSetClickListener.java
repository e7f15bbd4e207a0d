/*
 * When the dialog button is clicked, starts VerifyPwdActivity for a result. It passes whether the
 * presenter has contact info, a source tag, the operation string resource id and the username.
 */
package app.account.center.ui;

import android.content.DialogInterface;
import android.content.Intent;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.center.view.SafeCenterActivity;
import com.transsion.xuanniao.account.pwd.view.VerifyPwdActivity;

/**
 * Opens password verification before closing a security setting
 */
public class CloseSetClickListener implements DialogInterface.OnClickListener {
    public final SafeCenterActivity activity;

    public CloseSetClickListener(SafeCenterActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        Intent i = new Intent(activity, VerifyPwdActivity.class);
        i.putExtra("havePhoneOrEmail", activity.presenter.hasContactInfo());
        i.putExtra("source", "UF");
        // The resource id itself is passed as the operation extra, not the resolved text.
        i.putExtra("operation", R.string.xn_close_set);
        i.putExtra("accountId", activity.presenter.getUsername());
        // The result returns to the activity's onActivityResult under request code 1011, which the
        // activity must match.
        activity.startActivityForResult(i, 1011);
    }
}
