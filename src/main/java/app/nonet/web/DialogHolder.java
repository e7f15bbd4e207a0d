/*
 * Bundles an activity, an action callback and a prompt dialog so dialog listeners can reach all
 * three through one shared object.
 */
package app.nonet.web;

import com.transsion.widgetslib.dialog.PromptDialog;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;

public class DialogHolder {
    public BaseActivity activity;
    public ActionCallback callback;
    public PromptDialog dialog;

    public DialogHolder(BaseActivity activity, ActionCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public interface ActionCallback {
    }
}
