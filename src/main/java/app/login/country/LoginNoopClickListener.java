/*
 * Gives a dialog button a handler that performs no action when tapped, so the dialog's own
 * behavior is the only effect.
 */
package app.login.country;

import android.content.DialogInterface;

import com.transsion.xuanniao.account.login.view.LoginActivity;

    public class LoginNoopClickListener implements DialogInterface.OnClickListener{

        public final LoginActivity activity;

        public LoginNoopClickListener(LoginActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Clicking this button has no further effect.
        }
    }
