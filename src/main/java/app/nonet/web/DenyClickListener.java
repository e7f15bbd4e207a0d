/*
 * Handles the deny button of a policy dialog: after passing "deny" and the stored versions to
 * agreementUpBtCl, it logs the user out through the user-center presenter.
 */
package app.nonet.web;

import android.content.DialogInterface;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.center.view.UserCenterCallback;

import app.account.prefs.AccountPrefs;
import tech.palm.lib.athena.AthenaImpl;

public class DenyClickListener implements DialogInterface.OnClickListener {
    public final PolicyPresenter presenter;

    public DenyClickListener(PolicyPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AthenaImpl.getInstance(presenter.activity).agreementUpBtCl("deny", AccountPrefs.getInstance(presenter.activity).getUserAgreementVersion(),
                AccountPrefs.getInstance(presenter.activity).getPrivacyVersion());
        // When set, the presenter's callback must be a UserCenterCallback or the cast throws;
        // whether logout is forced comes from the sdk_logout_is_force boolean resource.
        if (presenter.callback != null) {
            UserCenterCallback callback = (UserCenterCallback) presenter.callback;
            boolean force = callback.activity.getResources().getBoolean(R.bool.sdk_logout_is_force);
            callback.activity.presenter.logout(force);
        }
    }
}
