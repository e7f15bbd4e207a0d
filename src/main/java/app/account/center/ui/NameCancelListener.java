/*
 * Cancel button handler for the name dialog; a click only passes "cancel" to AthenaImpl's
 * modifyNameCl for the stored context.
 */
package app.account.center.ui;

import android.content.Context;
import android.content.DialogInterface;

import tech.palm.lib.athena.AthenaImpl;

public class NameCancelListener implements DialogInterface.OnClickListener {

  public final Context context;

  public NameCancelListener(NameDialogHolder holder, Context context) {
    this.context = context;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    AthenaImpl.getInstance(context).modifyNameCl("cancel");
  }
}
