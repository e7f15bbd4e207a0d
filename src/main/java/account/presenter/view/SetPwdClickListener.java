/*
 * Span click handler in a prompt dialog's text that logs the "setpwd" choice and opens
 * SetPwdActivity for a result under request code 2002. It then closes the dialog.
 */
package account.presenter.view;

import android.content.Intent;
import android.view.View;

import androidx.annotation.NonNull;

import app.account.popup.DebouncedClickSpan;

import com.transsion.widgetslib.dialog.PromptDialog;
import com.transsion.xuanniao.account.pwd.view.SetPwdActivity;

import tech.palm.lib.athena.AthenaImpl;

public class SetPwdClickListener implements DebouncedClickSpan.OnSpanClickListener {
    public final AccountDialogHelper helper;

    public final PromptDialog dialog;

    public SetPwdClickListener(AccountDialogHelper helper, PromptDialog dialog) {
        this.helper = helper;
        this.dialog = dialog;
    }

    @Override
    public void onClick(@NonNull View widget) {
        AthenaImpl.getInstance(helper.activity).exitSetPwdPopCl("setpwd");
        Intent setPwdIntent = new Intent(helper.activity, SetPwdActivity.class);
        helper.activity.startActivityForResult(setPwdIntent, 2002);
        // Dismissal comes after SetPwdActivity is started, and the result goes to helper.activity
        // rather than to the dialog.
        dialog.dismiss();
    }
}
