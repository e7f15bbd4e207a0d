/*
 * Opens the user agreement in the in-app web view when its link is tapped. The title and URL
 * resource come from the activity's link strings. It then records a user_agreement_cl event
 * carrying the agreement version stored in the package's own preferences.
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

public class UserAgreementTrackClickListener implements DebouncedClickSpan.OnSpanClickListener {

    public final LoginActivity activity;

    public UserAgreementTrackClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(@NonNull View widget) {
        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("title", activity.linkStrings.userAgreementTitle);
        intent.putExtra("url", activity.getString(activity.linkStrings.userAgreementUrl));
        activity.startActivity(intent);

        // A missing version key is sent as an empty ext_uav value.
        SharedPreferences sp = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        String userVersion = sp.getString("ext_user_agreement_version", "");
        Bundle bundle = new Bundle();
        bundle.putString("ext_uav", userVersion);
        // Uses id 7710 like the policy links, but under its own event name user_agreement_cl.
        new AthenaCust("user_agreement_cl", 7710).trackCommon(bundle, null).submit();
    }
}
