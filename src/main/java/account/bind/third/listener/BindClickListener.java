/*
 * Dialog click handler that starts a Facebook login through the activity's facebookHelper. The
 * token that login produces goes to a TokenBindCallback, which builds a bind request for the
 * activity's bindPresenter.
 */
package account.bind.third.listener;

import android.content.DialogInterface;

import com.transsion.xuanniao.account.bind.third.view.TripartiteListActivity;

public class BindClickListener implements DialogInterface.OnClickListener {
    public final TripartiteListActivity activity;

    public BindClickListener(final TripartiteListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int position) {
        this.activity.facebookHelper.startFacebookLogin(this.activity,
                new TokenBindCallback(this.activity));
    }
}
