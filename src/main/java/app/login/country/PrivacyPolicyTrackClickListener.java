/*
 * Opens the privacy policy in the in-app web view when its link is tapped. The title and URL
 * resource come from the activity's link strings. It then records a privacy_policy_cl event
 * carrying the privacy policy version stored in the package's own preferences.
 */
package app.login.country;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import app.account.popup.DebouncedClickSpan;
import com.transsion.athenacust.AthenaCust;
import com.transsion.xuanniao.account.help.view.WebViewActivity;
import com.transsion.xuanniao.account.login.view.LoginActivity;

public class PrivacyPolicyTrackClickListener implements DebouncedClickSpan.OnSpanClickListener {

    public final LoginActivity activity;

    public PrivacyPolicyTrackClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(@NonNull View widget) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("title", activity.linkStrings.privacyTitle);
        intent.putExtra("url", activity.getString(activity.linkStrings.privacyUrl));
        activity.startActivity(intent);

        // A missing version key is sent as an empty ext_pv value.
        SharedPreferences sp = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        String privacyVersion = sp.getString("ext_privacy_policy_version", "");
        Bundle bundle = new Bundle();
        bundle.putString("ext_pv", privacyVersion);
        // Uses the same event name and id 7710 as the developer policy link; the ext_pv key marks
        // this one.
        new AthenaCust("privacy_policy_cl", 7710).trackCommon(bundle, null).submit();

    }
}
