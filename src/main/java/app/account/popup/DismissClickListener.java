/*
 * Dialog button handler whose click body is empty, so pressing the button runs no code here; the
 * helper passed in is not kept.
 */
package app.account.popup;

import android.content.DialogInterface;

public class DismissClickListener implements DialogInterface.OnClickListener {

   public DismissClickListener(FingerprintHelper helper) {
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
   }

}
