/*
 * Cancel button handler for the sex dialog; it passes "cancel" to AthenaImpl's modifySexualCl
 * using the context held in the shared SexDialogHolder.
 */
package app.account.center.ui;

import android.content.DialogInterface;

import tech.palm.lib.athena.AthenaImpl;

public class SexCancelListener implements DialogInterface.OnClickListener {

  public final SexDialogHolder state;

  public SexCancelListener(SexDialogHolder state) {
    this.state = state;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    AthenaImpl.getInstance(state.context).modifySexualCl("cancel");
  }
}
