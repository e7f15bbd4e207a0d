/*
 * Confirm handler for the sex dialog: it reports "confirm", then hands the holder's selection to
 * the presenter through the PersonInfoCallback.
 */
package app.account.center.ui;

import android.content.DialogInterface;

import tech.palm.lib.athena.AthenaImpl;

public class SexConfirmListener implements DialogInterface.OnClickListener {

  /**
   * Fixed at construction, while the holder's selectedSex changes each time SexSelectListener
   * handles a tap.
   */
  public final int sexValue;
  public final SexDialogHolder state;

  public SexConfirmListener(SexDialogHolder state, int sexValue) {
    this.state = state;
    this.sexValue = sexValue;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    AthenaImpl.getInstance(state.context).modifySexualCl("confirm");

    // 仅在选择与原值不同时提交
    if (state.selectedSex != sexValue && state.listener != null) {
      ((PersonInfoCallback) state.listener).activity.presenter.updateGender(state.selectedSex);
    }
  }
}
