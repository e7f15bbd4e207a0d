/*
 * Dialog click handler that asks the activity's bindPresenter to unbind the third-party entry at
 * the list position captured when the listener was built. The button index Android passes to
 * onClick is not used.
 */
package account.bind.third.listener;

import android.content.DialogInterface;

import com.transsion.xuanniao.account.bind.third.view.TripartiteListActivity;

public class UnbindClickListener implements DialogInterface.OnClickListener {
    public final TripartiteListActivity activity;

    public final int position;

    public UnbindClickListener(final TripartiteListActivity activity, final int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        this.activity.bindPresenter.unbindThird(this.position);
    }
}
