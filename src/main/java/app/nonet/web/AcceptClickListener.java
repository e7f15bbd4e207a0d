/*
 * Handles the accept button of a policy dialog: it passes "accept" with the stored user-agreement
 * and privacy versions to agreementUpBtCl, then records consent through
 * CloudConfigRes.privacyAgree.
 */
package app.nonet.web;

import android.content.DialogInterface;

import com.transsion.xuanniao.account.model.data.CloudConfigRes;

import app.account.prefs.AccountPrefs;
import tech.palm.lib.athena.AthenaImpl;

public class AcceptClickListener implements DialogInterface.OnClickListener {
    /**
     * Supplies the activity used as context for both the prefs lookups and the consent call.
     */
    public final PolicyPresenter presenter;

    public AcceptClickListener(PolicyPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AthenaImpl.getInstance(presenter.activity).agreementUpBtCl("accept", AccountPrefs.getInstance(presenter.activity).getUserAgreementVersion(), AccountPrefs.getInstance(presenter.activity).getPrivacyVersion());
        CloudConfigRes.privacyAgree(presenter.activity);
    }
}
