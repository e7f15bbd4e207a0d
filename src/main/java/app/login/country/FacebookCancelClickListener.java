/*
 * Records a cancel tap on the Facebook third-party login dialog to analytics; it starts no login
 * and changes no state.
 */
package app.login.country;

import android.content.DialogInterface;

import com.transsion.xuanniao.account.login.view.LoginActivity;

import tech.palm.lib.athena.AthenaImpl;

    public class FacebookCancelClickListener implements DialogInterface.OnClickListener{

        public final LoginActivity activity;

        public FacebookCancelClickListener(LoginActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            AthenaImpl.getInstance(activity).loginByTPButtonCl("cancel", "Facebook");
        }
    }
