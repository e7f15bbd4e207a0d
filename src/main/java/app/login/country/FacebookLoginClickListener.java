/*
 * Starts Facebook login when the dialog's open button is tapped. The tap is logged first, and the
 * token returned later is forwarded to the activity's presenter.
 */
package app.login.country;

import android.content.DialogInterface;

import com.transsion.xuanniao.account.login.view.LoginActivity;

import tech.palm.lib.athena.AthenaImpl;

    public class FacebookLoginClickListener implements DialogInterface.OnClickListener{

        public final LoginActivity activity;

        public FacebookLoginClickListener(LoginActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            AthenaImpl.getInstance(activity).loginByTPButtonCl("open", "Facebook");
            activity.facebookLoginHelper.startFacebookLogin(activity, new FacebookLoginHelper.FacebookTokenCallback() {
                @Override
                public void onToken(String token) {
                    // Login continues only when the helper delivers a token through this callback.
                    activity.presenter.loginThird(1, token);
                }
            });
        }
    }
