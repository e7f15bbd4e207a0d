/*
 * Reacts to the agreement checkbox. When it becomes checked, it turns Athena tracking on and
 * reports consent with the agreed privacy and user-agreement versions plus the externally stored
 * policy versions. On every change, checked or not, it puts the checkbox drawable back onto the
 * agreement text view.
 */
package app.login.country;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.widget.CompoundButton;

import androidx.core.content.ContextCompat;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.login.view.LoginActivity;

import tech.palm.lib.athena.AthenaImpl;

public class AgreementCheckListener implements CompoundButton.OnCheckedChangeListener {

    public final LoginActivity activity;

    public AgreementCheckListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            AthenaImpl.getInstance(activity).enableAthena(true);
            // These three versions come from the package's own preferences, and a missing key
            // yields an empty value.
            SharedPreferences sp = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
            String privacyVersion = sp.getString("ext_privacy_policy_version", "");
            String userVersion = sp.getString("ext_user_agreement_version", "");
            String develVersion = sp.getString("ext_developer_policy_version", "");
            // The first two arguments come from the AccountPrefs file and fall back to the bundled
            // resource strings when no version was stored there.
            AthenaImpl.getInstance(activity).authorizeCl(
                    activity.getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE).getString("privacy_version", activity.getString(R.string.xn_privacy_version)),
                    activity.getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE).getString("user_agreement_version", activity.getString(R.string.xn_user_agreement_version)),
                    privacyVersion,
                    userVersion,
                    develVersion
            );
        }
        Drawable icon = ContextCompat.getDrawable(activity, R.drawable.xn_check_box);
        // setCompoundDrawables draws a drawable only within its bounds, so it is sized to its
        // minimum width and height before being attached.
        icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
        activity.agreementView.setCompoundDrawables(icon, null, null, null);
    }
}
