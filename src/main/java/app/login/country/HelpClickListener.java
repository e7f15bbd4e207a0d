/*
 * Opens the help center from the login screen. The presenter is notified first, and the launch
 * intent carries the is_oobe extra set to false.
 */
package app.login.country;

import android.content.Intent;
import android.view.View;

import com.transsion.xuanniao.account.help.view.HelpCenterActivity;
import com.transsion.xuanniao.account.login.view.LoginActivity;

    public class HelpClickListener implements View.OnClickListener{

        public final LoginActivity activity;

        public HelpClickListener(LoginActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(activity, HelpCenterActivity.class);
            activity.presenter.onHelpClick();
            intent.putExtra("is_oobe",false);
            activity.startActivity(intent);
        }
    }
