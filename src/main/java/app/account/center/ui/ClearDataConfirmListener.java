/*
 * Click handler for the clear-data confirmation; when clicked, it passes the stored
 * ClearDataActivity to the static ClearDataActivity.proceedLogout and ignores the button index.
 */
package app.account.center.ui;

import android.content.DialogInterface;

import com.transsion.xuanniao.account.center.view.ClearDataActivity;

public class ClearDataConfirmListener implements DialogInterface.OnClickListener {
    public final ClearDataActivity activity;

    public ClearDataConfirmListener(ClearDataActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        ClearDataActivity.proceedLogout(activity);

    }
}
