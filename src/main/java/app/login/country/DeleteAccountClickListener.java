/*
 * Handles the delete choice in a security prompt. It logs the click to analytics, logs the user
 * out, clears the login timed-out flag in preferences and saves it. It then closes the dialog and
 * finishes the login activity.
 */
package app.login.country;

import android.content.Context;
import android.view.View;

import com.transsion.widgetslib.dialog.PromptDialog;
import com.transsion.xuanniao.account.login.view.LoginActivity;

import app.account.email.AccountUtils;
import app.account.prefs.AccountPrefs;
import tech.palm.lib.athena.AthenaImpl;

    public class DeleteAccountClickListener implements View.OnClickListener {

        public final Context context;
        public final PromptDialog dialog;
        public final LoginActivity activity;

        public DeleteAccountClickListener(LoginActivity activity, Context context, PromptDialog dialog) {
            this.activity = activity;
            this.context = context;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            AthenaImpl.getInstance(context).securityNotiCl("delete");
            AccountUtils.logout(activity);
            AccountPrefs accountPrefs = AccountPrefs.getInstance(activity);
            // The flag is reset after logout, so the stored state no longer marks the login as
            // timed out.
            accountPrefs.setLoginTimedOut(false);
            accountPrefs.flush();
            // The dialog is dismissed before the activity that shows it is finished.
            dialog.dismiss();
            activity.finish();
        }
    }
