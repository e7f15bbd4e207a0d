/*
 * Password-protected factory-reset confirmation built on the password check screen. setupViews
 * checks the stored login flag and the saved account. When the account has a password, the
 * inherited form is shown, and a passed check opens the clear-data dialog instead of finishing.
 * Otherwise the form is skipped and the dialog appears at once. Confirming returns RESULT_OK to
 * the caller, and cancelling finishes with no result set.
 */
package com.transsion.xuanniao.account.pwd.view;

import app.account.storage.AccountStore;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;

import com.transsion.widgetslib.dialog.PromptDialog;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.model.data.AccountRes;

public class SettingVerifyPwdActivity extends VerifyPwdActivity {
    /**
     * Built on the first showClearDataDialog call and reused afterwards, so later successes
     * re-show the same dialog instead of stacking new ones.
     */
    public PromptDialog clearDialog;
    /**
     * Stays null when the login flag is false, which is why getAccountId checks it.
     */
    public AccountRes accountRes;

    @Override
    public void setupViews() {
        SharedPreferences prefs = getSharedPreferences("AccountPrefs", MODE_PRIVATE);
        boolean isLoggedIn = prefs.getBoolean("is_logged_in", false);
        if (isLoggedIn) {
            accountRes = AccountStore.Holder.INSTANCE.getAccount();
            // 正常页面加载
            if (accountRes.existPassword) {
                super.setupViews();
                return;
            }
        }
        // 未登录或无密码，也要弹“清除设置”二次确认
        getActionBar().setTitle("");
        showClearDataDialog();
    }

    @Override
    public String getOperationTitle() {
        return getString(R.string.xn_restore_factory_settings);
    }

    @Override
    public String getAccountId() {
        if (accountRes != null) {
            return accountRes.username;
        }
        // Empty string rather than null when no account was loaded.
        return "";
    }

    @Override
    public void onSuccess() {
        Log.d("com.palm.id.log", "check pwd success");
        // Replaces the base behaviour of finishing with RESULT_OK. This runs both after a password
        // check and after a successful account verification through onActivityResult, and the
        // result is now set only from the dialog's positive button.
        showClearDataDialog();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissLoading();
    }

    public final void showClearDataDialog() {
        if (clearDialog == null){
            clearDialog = new PromptDialog.Builder(this, R.style.dialog_soft_input)
                    .setTitle(getString(R.string.xn_clear_title))
                    .setMessage(getString(R.string.xn_clear_note))
                    .setPositiveButton(getString(R.string.xn_clear_all), null)
                    .setNegativeButton(getString(R.string.xn_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .show();
            // The positive click is handled by a listener attached after show(). It dismisses the
            // dialog explicitly before returning RESULT_OK and finishing.
            clearDialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clearDialog.dismiss();
                    setResult(RESULT_OK);
                    finish();
                }
            });
            // Outside touches do not close the dialog, so the user must pick clear or cancel.
            clearDialog.setCanceledOnTouchOutside(false);
        }else if (!clearDialog.isShowing()){
            clearDialog.show();
        }
    }
}
