/*
 * State shared by the sex dialog's listeners; SexSelectListener writes selectedSex and
 * SexConfirmListener reads it.
 */
package app.account.center.ui;

import android.content.Context;

import com.transsion.widgetslib.dialog.PromptDialog;

public class SexDialogHolder {

  public int selectedSex;
  public SexPickCallback listener;
  public PromptDialog dialog;
  public Context context;

  public interface SexPickCallback {
  }
}
