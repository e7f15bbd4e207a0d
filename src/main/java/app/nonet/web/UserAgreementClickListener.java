/*
 * Opens the user agreement when its span is clicked, preferring a locally mapped URL for the
 * current language and falling back to a server lookup through PolicyPresenter.
 */
package app.nonet.web;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.help.view.WebViewActivity;
import com.transsion.xuanniao.account.model.data.PrivacyAgreementMap;

import app.account.email.AccountUtils;
import app.account.popup.DebouncedClickSpan;
import tech.palm.lib.athena.AthenaImpl;

public class UserAgreementClickListener implements DebouncedClickSpan.OnSpanClickListener {
    public final Context context;
    public final PolicyPresenter presenter;

    public UserAgreementClickListener(PolicyPresenter presenter, Context context) {
        this.presenter = presenter;
        this.context = context;
    }

    @Override
    public void onClick(@NonNull View v) {
        // Passes "agree" to agreementUpLnCl before the URL is chosen, so it runs whichever source
        // is used.
        AthenaImpl.getInstance(context).agreementUpLnCl("agree");
        String lang = AccountUtils.getLanguageCode(context);
        String url = PrivacyAgreementMap.getAgreementUrl(lang);
        if (TextUtils.isEmpty(url)) {
            // Passes "usage", the same string PolicyPresenter's success callback checks to choose
            // the agreement URL over the privacy one.
            presenter.loadPolicy("usage");
        } else {
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("title", R.string.xn_user_agreement);
            intent.putExtra("url", url);
            context.startActivity(intent);
        }
    }
}
