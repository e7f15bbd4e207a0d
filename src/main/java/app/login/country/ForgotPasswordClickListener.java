/*
 * Handles the forgot-password link. It logs the click and opens SelectResetMethodActivity for a
 * result, so the outcome returns to the login activity under resetRequestCode.
 */
package app.login.country;

import android.content.Intent;
import android.view.View;

import androidx.annotation.NonNull;

import app.account.popup.DebouncedClickSpan;
import com.transsion.xuanniao.account.login.view.LoginActivity;
import com.transsion.xuanniao.account.pwd.view.SelectResetMethodActivity;

import tech.palm.lib.athena.AthenaImpl;

public class ForgotPasswordClickListener implements DebouncedClickSpan.OnSpanClickListener {

    public final LoginActivity activity;

    public ForgotPasswordClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(@NonNull View widget) {
        AthenaImpl.getInstance(activity).forgotPasswordCl();
        Intent intent = new Intent(activity, SelectResetMethodActivity.class);
        activity.presenter.isTestEnvironment();
        activity.startActivityForResult(intent, activity.resetRequestCode);
    }
}
