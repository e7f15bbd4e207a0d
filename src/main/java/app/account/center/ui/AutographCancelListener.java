/*
 * Cancel button handler for the autograph dialog; a click only passes the label "cancel" to
 * modifyAutographCl on the AthenaImpl instance obtained for the stored activity.
 */
package app.account.center.ui;

import android.content.DialogInterface;

import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;

import tech.palm.lib.athena.AthenaImpl;

public class AutographCancelListener implements DialogInterface.OnClickListener {

  public final BaseActivity activity;

  public AutographCancelListener(AutographDialog holder, BaseActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    AthenaImpl.getInstance(activity).modifyAutographCl("cancel");
  }
}
