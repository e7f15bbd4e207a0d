/*
 * Handles the privacy policy link. It logs the click, then looks up a privacy URL for the current
 * UI language. A URL that is found opens in the in-app web view with the privacy policy title.
 * When no URL is mapped, the presenter loads the policy with the type "Policy" instead.
 */
package app.login.country;

import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import app.account.popup.DebouncedClickSpan;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.help.view.WebViewActivity;
import com.transsion.xuanniao.account.login.view.LoginActivity;
import com.transsion.xuanniao.account.model.data.PrivacyAgreementMap;

import tech.palm.lib.athena.AthenaImpl;

public class PrivacyPolicyClickListener implements DebouncedClickSpan.OnSpanClickListener {

    public final LoginActivity activity;

    public PrivacyPolicyClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(@NonNull View widget) {
        AthenaImpl.getInstance(activity).privacyPolicyCl();
        Resources res = activity.getResources();
        // The language key comes from the xn_language string resource, so it follows the locale
        // resources in use. Without Resources, an empty key is looked up.
        String language = res != null ? res.getString(R.string.xn_language) : "";
        String privacyUrl = PrivacyAgreementMap.getPrivacyUrl(language);
        if (TextUtils.isEmpty(privacyUrl)) {
            activity.presenter.loadPolicy("Policy");
        } else {
            Intent intent = new Intent(activity, WebViewActivity.class);
            // The title is passed as a string resource id, an int extra, not as text.
            intent.putExtra("title", R.string.xn_privacy_policy);
            intent.putExtra("url", privacyUrl);
            activity.startActivity(intent);
        }
    }
}
