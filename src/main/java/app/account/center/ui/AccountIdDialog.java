/*
 * Builds and shows a dialog for editing an account id and checks the typed id against format rules
 * as it changes. show() creates the dialog once and looks up its input, rule list and confirm
 * button after showing it. It then wires AccountIdWatcher to those shared fields, and later calls
 * only re-show the dialog. The confirm button is enabled only while
 * AccountUtils.checkPasswordStrength returns -1, and the watcher also keeps it off whenever the
 * text equals currentId. On confirm, the id goes to the activity's presenter, a VerifyPwdDialog
 * opens with a PersonInfoListener, and this dialog is dismissed.
 */
package app.account.center.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.transsion.widgetslib.dialog.PromptDialog;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.widget.AccountIdInput;
import com.transsion.xuanniao.account.comm.widget.FormatView;

import java.util.ArrayList;

import app.account.email.AccountUtils;
import app.pwd.verify.VerifyPwdDialog;
import tech.palm.lib.athena.AthenaImpl;

public class AccountIdDialog {
    public PromptDialog dialog;
    public AccountIdInput accountIdInput;
    public FormatView formatView;
    /**
     * Text that turns the confirm button off when typed into the input; only AccountIdWatcher
     * reads it.
     */
    public String currentId;
    /**
     * When set, this must be a PersonInfoCallback, because the confirm handler casts it to reach
     * the activity; when it is null, confirm only logs the click.
     */
    public AccountIdCallback callback;
    public Button confirmButton;

    public interface AccountIdCallback {
    }

    /**
     * tempId fills the input and sets the first rule check only on the first call; later calls
     * reuse the existing dialog with its current text and listeners.
     */
    public void show(Context context, String tempId) {
        if (dialog == null) {
            // No listener is given for the positive button here; the confirm handler is attached
            // to the button itself after show() instead.
            dialog = new PromptDialog.Builder(context, R.style.AccountIdDialogTheme)
                    .setView(R.layout.xn_edit_account_id)
                    .setTitle(context.getString(R.string.xn_modify_account_id))
                    .setPositiveButton(context.getString(R.string.xn_confirm), null)
                    .setNegativeButton(context.getString(R.string.xn_cancel), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AthenaImpl.getInstance(context).modifyIdCl("cancel");
                        }
                    })
                    .setCanceledOnTouchOutside(false)
                    .create();


            // Each time the dialog is shown, the edit field is made focusable and focused, and the
            // soft keyboard is requested for it.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    accountIdInput.getEdit().setFocusable(true);
                    accountIdInput.getEdit().setFocusableInTouchMode(true);
                    accountIdInput.getEdit().requestFocus();
                    ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                            .showSoftInput(accountIdInput.getEdit(), InputMethodManager.SHOW_IMPLICIT);
                }
            });
            dialog.show();

            // The button and the views of the custom layout are looked up after show(), once the
            // dialog's content exists.
            confirmButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            accountIdInput = dialog.findViewById(R.id.accountIdInput);
            formatView = dialog.findViewById(R.id.formatView);

            // The watcher reads accountIdInput, formatView, confirmButton and currentId from this
            // object, and the setText call below already fires it.
            accountIdInput.editText.addTextChangedListener(new AccountIdWatcher());

            // Five rule lines, each prefixed with the same bullet string; formatView gets a normal
            // and an error text style, and setError takes the check result.
            ArrayList<String> formats = new ArrayList<>();
            String bullet = context.getString(R.string.xn_don);
            formats.add(bullet + context.getString(R.string.xn_account_id_format_list_1));
            formats.add(bullet + context.getString(R.string.xn_account_id_format_list_2));
            formats.add(bullet + context.getString(R.string.xn_account_id_format_list_3));
            formats.add(bullet + context.getString(R.string.xn_account_id_format_list_4));
            formats.add(bullet + context.getString(R.string.xn_account_id_format_list_5));
            formatView.setFormats(formats);

            this.formatView.setTextStyle(R.style.font_black_14_t65);
            this.formatView.setTextStyleError(R.style.font_error_14);

            accountIdInput.setText(tempId);

            // -1 means the id passes every format rule
            int error = AccountUtils.checkPasswordStrength(tempId);

            // The initial state comes from the format check alone; unlike the watcher, this step
            // does not compare the text with currentId.
            this.formatView.setError(error);
            confirmButton.setEnabled(error == -1);

            TextView noteView = dialog.findViewById(R.id.note);
            String noteString = context.getString(R.string.xn_account_note_1);
            noteView.setText(noteString);

            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The confirm click is logged before anything else, even when no callback is
                    // set.
                    AthenaImpl.getInstance(context).modifyIdCl("confirm");
                    if (callback != null) {
                        // The typed id is stored as the presenter's username, and a password
                        // verification dialog is opened with a PersonInfoListener as its callback.
                        String tempId = accountIdInput.getText();
                        ((PersonInfoCallback) callback).activity.presenter.username = tempId;
                        AthenaImpl.getInstance(((PersonInfoCallback) callback).activity).identityVerifyShow("CI");
                        VerifyPwdDialog dialog = new VerifyPwdDialog();
                        dialog.show(((PersonInfoCallback) callback).activity);
                        dialog.focusInput();
                        dialog.callback = new PersonInfoListener(((PersonInfoCallback) callback).activity, dialog);
                        // Dismisses the dialog held by the activity's accountIdDialog field, but
                        // only if it exists and is showing.
                        if (((PersonInfoCallback) callback).activity.accountIdDialog.dialog != null && ((PersonInfoCallback) callback).activity.accountIdDialog.dialog.isShowing()) {
                            ((PersonInfoCallback) callback).activity.accountIdDialog.dialog.dismiss();
                        }
                    }
                }
            });
        } else {
            // Re-shows only when hidden, so a call on a visible dialog changes nothing.
            if (!dialog.isShowing()) {
                this.dialog.show();
            }
        }
    }

    public class AccountIdWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // An id equal to currentId keeps confirm off and passes 0 to the rule list, whatever
            // the format check would return.
            if (accountIdInput.getText().equals(currentId)) {
                formatView.setError(0);
                confirmButton.setEnabled(false);
                return;
            }
            // Same rule as in show(): a check result of -1 enables confirm, and any other value
            // disables it and is passed to formatView.
            int error = AccountUtils.checkPasswordStrength(accountIdInput.getText());
            formatView.setError(error);
            confirmButton.setEnabled(error == -1);
        }
    }
}
