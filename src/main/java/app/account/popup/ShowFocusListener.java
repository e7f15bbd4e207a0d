/*
 * On dialog show, moves focus into the nickname field's edit view and asks the input method to
 * show the soft keyboard.
 */
package app.account.popup;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

import java.lang.ref.WeakReference;

public class ShowFocusListener implements DialogInterface.OnShowListener {

    public final NickNameDialog host;
    public final WeakReference contextRef;

    public ShowFocusListener(NickNameDialog dialog, WeakReference contextRef) {
        this.host = dialog;
        this.contextRef = contextRef;
    }


    @Override
    public void onShow(DialogInterface dialogInterface) {
        // Focus is requested before showSoftInput because the input method only responds to a
        // request for a view that has focus.
        host.nickNameInput.getEdit().requestFocus();
        host.nickNameInput.setFocusable(true);
        if (contextRef.get() != null) {
            InputMethodManager imm = (InputMethodManager) ((Context) contextRef.get()).getSystemService(Context.INPUT_METHOD_SERVICE);
            // SHOW_IMPLICIT marks the request as not directly asked for by the user, so the system
            // may choose not to show the keyboard.
            imm.showSoftInput(host.nickNameInput, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
