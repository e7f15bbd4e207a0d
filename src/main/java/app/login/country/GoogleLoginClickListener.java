/*
 * Logs an open tap on the Google login dialog and then starts Google sign-in through the
 * activity's helper.
 */
package app.login.country;

import android.content.DialogInterface;

import com.transsion.xuanniao.account.login.view.LoginActivity;

import tech.palm.lib.athena.AthenaImpl;

    public class GoogleLoginClickListener implements DialogInterface.OnClickListener{

        public final LoginActivity activity;

        public GoogleLoginClickListener(LoginActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            AthenaImpl.getInstance(activity).loginByTPButtonCl("open", "Google");
            // Sign-in starts after the analytics call, so the tap is recorded even if starting
            // sign-in throws.
            activity.googleLoginHelper.signIn(9001, activity);
        }
    }
