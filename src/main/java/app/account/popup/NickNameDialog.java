package app.account.popup;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;

import com.transsion.widgetslib.dialog.PromptDialog;
import com.transsion.xuanniao.account.comm.widget.NickNameInput;

public class NickNameDialog {
    public PromptDialog mDialog;
    public Button mButtonConfirm;
    public NickNameInput mNickNameInput;
    public DialogListener dialogListener;
    public interface DialogListener {
    }
    public class NickNameWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The confirm button is only enabled while a nickname has been entered
            mButtonConfirm.setEnabled(mNickNameInput.getText().length() > 0);
        }
    }
}
