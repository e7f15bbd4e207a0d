/*
 * Shows a "no network" prompt whose positive button opens the Wi-Fi settings screen and whose
 * negative button only closes the dialog. INSTANCE holds no state, so one shared object serves
 * every caller.
 */
package app.account.util;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.transsion.widgetslib.dialog.PromptDialog;
import com.transsion.xuanniao.account.R;

public class NetworkDialogHelper
{

    public static final NetworkDialogHelper INSTANCE = new NetworkDialogHelper();

    public void showNetworkDialog(Context context)
    {
        new PromptDialog.Builder(context, R.style.dialog_soft_input)
                .setTitle(context.getString(R.string.xn_no_net))
                .setMessage(context.getString(R.string.xn_set_net_note))
                .setPositiveButton(context.getString(R.string.xn_set_net), (dialog, which) -> {
                    // Launched from the caller's context with no new-task flag, so an Activity
                    // context should be passed.
                    Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    context.startActivity(intent);
                })
                .setNegativeButton(context.getString(R.string.xn_cancel), null)
                .show();
    }
}
