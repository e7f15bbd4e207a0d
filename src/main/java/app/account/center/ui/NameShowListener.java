/*
 * Runs once the name dialog is shown. It makes the holder's input field focusable, focuses it, and
 * asks the InputMethodManager from the stored context to show the soft keyboard implicitly.
 */
package app.account.center.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

public class NameShowListener implements DialogInterface.OnShowListener {

  public final NameDialogHolder holder;
  public final Context context;

  public NameShowListener(NameDialogHolder holder, Context context) {
    this.holder = holder;
    this.context = context;
  }

  @Override
  public void onShow(final DialogInterface dialog) {
    holder.input.setFocusable(true);
    holder.input.setFocusableInTouchMode(true);
    holder.input.requestFocus();
    final InputMethodManager manager =
        (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    manager.showSoftInput(holder.input, InputMethodManager.SHOW_IMPLICIT);
  }
}
