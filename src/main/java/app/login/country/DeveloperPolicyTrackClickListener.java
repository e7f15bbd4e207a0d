/*
 * Opens the developer policy in the in-app web view when its link is tapped. The title and URL
 * resource come from the activity's link strings. It then records a privacy_policy_cl event
 * carrying the developer policy version stored in the package's own preferences.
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

public class DeveloperPolicyTrackClickListener implements DebouncedClickSpan.OnSpanClickListener {

    public final LoginActivity activity;

    public DeveloperPolicyTrackClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(@NonNull View widget) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("title", activity.linkStrings.developerTitle);
        intent.putExtra("url", activity.getString(activity.linkStrings.developerUrl));
        activity.startActivity(intent);

        // A missing version key is sent as an empty ext_dpv value.
        SharedPreferences sp = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        String developPolicyVersion = sp.getString("ext_developer_policy_version", "");
        Bundle bundle = new Bundle();
        bundle.putString("ext_dpv", developPolicyVersion);
        // Uses the same event name and id 7710 as the privacy policy link, so only the ext_dpv key
        // tells the two apart.
        new AthenaCust("privacy_policy_cl", 7710).trackCommon(bundle, null).submit();
    }
}
