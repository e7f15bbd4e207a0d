/*
 * Moves focus into the autograph dialog's input field and asks the activity's InputMethodManager
 * to show the soft keyboard for it, using the holder and activity given to the constructor.
 */
package app.account.center.ui;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;

public class AutographFocusRunnable implements Runnable {

  public final BaseActivity activity;
  public final AutographDialog holder;

  public AutographFocusRunnable(AutographDialog holder, BaseActivity activity) {
    this.holder = holder;
    this.activity = activity;
  }

  @Override
  public void run() {
    holder.inputField.setFocusable(true);
    holder.inputField.setFocusableInTouchMode(true);
    // The two focusable flags are set first, since Android ignores requestFocus on a view that
    // cannot take focus.
    holder.inputField.requestFocus();
    InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
    manager.showSoftInput(holder.inputField, InputMethodManager.SHOW_IMPLICIT);
  }
}
