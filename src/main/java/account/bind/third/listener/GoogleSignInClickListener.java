/*
 * Dialog click handler that starts Google sign-in through the activity's googleHelper, passing
 * 9001 and the activity itself. The clicked button position is not used.
 */
package account.bind.third.listener;

import android.content.DialogInterface;

import com.transsion.xuanniao.account.bind.third.view.TripartiteListActivity;

public class GoogleSignInClickListener implements DialogInterface.OnClickListener {
    public final TripartiteListActivity activity;

    public GoogleSignInClickListener(final TripartiteListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int position) {
        this.activity.googleHelper.signIn(9001, this.activity);
    }
}
