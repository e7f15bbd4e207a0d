/*
 * Holds the views and state of a signature editing dialog, plus two listeners that act on those
 * shared fields. FocusListener recolors the divider under the input when focus changes, and
 * CountWatcher shows the typed length against 50. AutographConfirmListener reads inputField,
 * callback and dialog from here.
 */
package app.account.center.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.transsion.widgetslib.dialog.PromptDialog;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;

public class AutographDialog {
    public BaseActivity activity;
    public EditText inputField;
    public View dividerView;
    public TextView countView;
    public PromptDialog dialog;
    /**
     * Read by AutographConfirmListener, which casts it to PersonInfoCallback.
     */
    public AutographCallback callback;
    public Button confirmButton;

    public interface AutographCallback {
    }

    public class FocusListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View view, boolean b) {
            int color;
            // The focused input uses xn_line_s, and the unfocused input uses xn_line.
            if (b) {
                color = R.color.xn_line_s;
            } else {
                color = R.color.xn_line;
            }
            dividerView.setBackgroundColor(activity.getResources().getColor(color));
        }
    }

    public class CountWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence s, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // The length counts the UTF-16 chars of the whole text, so "hello" shows "5 / 50";
            // this watcher only displays the 50.
            countView.setText(editable.toString().length()
                    + " / 50");
        }
    }
}
