/*
 * Holds the parts of a nickname prompt dialog, namely its confirm button, input field and
 * listener. It also provides a text watcher that keeps the confirm button's enabled state in step
 * with the input.
 */
package app.account.popup;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;

import com.transsion.widgetslib.dialog.PromptDialog;
import com.transsion.xuanniao.account.comm.widget.NickNameInput;

public class NickNameDialog {
    public PromptDialog dialog;
    public Button confirmButton;
    public NickNameInput nickNameInput;
    public DialogListener listener;
    public interface DialogListener {
        /**
         * The default no-op lets implementers ignore the callback.
         */
        default void onNickNameInputFinish(String nickName) { }
    }
    /**
     * Inner class so it can reach confirmButton and nickNameInput; both must be assigned before
     * the first text change reaches afterTextChanged.
     */
    public class InputWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The confirm button is only enabled while a nickname has been entered
            confirmButton.setEnabled(nickNameInput.getText().length() > 0);
        }
    }
}
