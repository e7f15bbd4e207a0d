/*
 * Handles the later choice in a security prompt. It logs the choice to analytics, closes the
 * dialog, and finishes the stored context if that context is a base activity.
 */
package app.login.country;

import android.content.Context;
import android.view.View;

import com.transsion.widgetslib.dialog.PromptDialog;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.account.login.view.LoginActivity;

import tech.palm.lib.athena.AthenaImpl;

    public class LaterClickListener implements View.OnClickListener {

        public final Context context;
        public final PromptDialog dialog;

        public LaterClickListener(LoginActivity activity, Context context, PromptDialog dialog) {
            this.context = context;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            AthenaImpl.getInstance(context).securityNotiCl("later");
            dialog.dismiss();
            // A context that is not a BaseActivity, such as an application context, leaves the
            // screen open after the dialog closes.
            if (context instanceof BaseActivity) {
                ((BaseActivity) context).finish();
            }
        }
    }
