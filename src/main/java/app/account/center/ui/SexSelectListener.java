/*
 * Item-tap handler for the sex dialog; it stores the mapped value in the shared holder.
 */
package app.account.center.ui;

import android.content.DialogInterface;

public class SexSelectListener implements DialogInterface.OnClickListener {

  public final SexDialogHolder state;

  public SexSelectListener(SexDialogHolder state) {
    this.state = state;
  }

  /**
   * Index 0 maps to 1, index 1 to 2, and index 2 wraps to 0.
   */
  @Override
  public void onClick(DialogInterface dialog, int which) {
    // 将选项下标换算为性别值
    state.selectedSex = (which + 1) % 3;
  }
}
