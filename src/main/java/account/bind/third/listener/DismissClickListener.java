/*
 * View click handler for a prompt dialog button that only calls dismiss on the dialog held in its
 * final field, with no analytics or navigation.
 */
package account.bind.third.listener;

import android.view.View;

import com.transsion.widgetslib.dialog.PromptDialog;
import com.transsion.xuanniao.account.bind.third.view.TripartiteListActivity;

public class DismissClickListener implements View.OnClickListener {
    public final PromptDialog dialog;

    public DismissClickListener(final TripartiteListActivity activity, final PromptDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        this.dialog.dismiss();
    }
}
