/*
 * Closes the login activity when the bound view is tapped, with no analytics or other side effect.
 */
package app.login.country;

import android.view.View;

import com.transsion.xuanniao.account.login.view.LoginActivity;

    public class FinishClickListener implements View.OnClickListener {

        public final LoginActivity activity;

        public FinishClickListener(LoginActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.finish();
        }
    }
