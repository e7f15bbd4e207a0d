/*
 * Handles the relogin choice in a security prompt. It records the click and a relogin-by-SMS event
 * to analytics, logs the user out, and dismisses the dialog.
 */
package app.login.country;

import android.content.Context;
import android.view.View;

import com.transsion.widgetslib.dialog.PromptDialog;
import com.transsion.xuanniao.account.login.view.LoginActivity;

import app.account.email.AccountUtils;
import tech.palm.lib.athena.AthenaImpl;

    public class ReloginClickListener implements View.OnClickListener {

        public final Context context;
        public final PromptDialog dialog;

        public ReloginClickListener(LoginActivity activity, Context context, PromptDialog dialog) {
            this.context = context;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            AthenaImpl.getInstance(context).securityNotiCl("relogin");
            AthenaImpl.getInstance(context).reloginBySmsShow();
            // Unlike the delete handler, this one leaves the activity open and does not touch the
            // timed-out flag.
            AccountUtils.logout(context);
            dialog.dismiss();
        }
    }
