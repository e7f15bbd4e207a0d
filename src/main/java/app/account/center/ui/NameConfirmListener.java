/*
 * Confirm handler for the name dialog: it dismisses the dialog if it is showing, reports "confirm"
 * through AthenaImpl, then sends the typed text to the presenter.
 */
package app.account.center.ui;

import android.content.Context;
import android.view.View;

import tech.palm.lib.athena.AthenaImpl;

public class NameConfirmListener implements View.OnClickListener {

  public final Context context;
  public final NameDialogHolder holder;

  public NameConfirmListener(NameDialogHolder holder, Context context) {
    this.holder = holder;
    this.context = context;
  }

  @Override
  public void onClick(View v) {
    if (holder.dialog != null && holder.dialog.isShowing()) {
      holder.dialog.dismiss();
    }

    AthenaImpl.getInstance(context).modifyNameCl("confirm");

    // The listener must be a PersonInfoCallback, or the cast throws ClassCastException. The text
    // is passed exactly as typed, empty string included.
    if (holder.listener != null) {
      final String inputText = holder.input.getText().toString();
      // 回调由个人信息页实现,直接交给其 presenter 修改姓名
      ((PersonInfoCallback) holder.listener).activity.presenter.updateFullName(inputText);
    }
  }
}
