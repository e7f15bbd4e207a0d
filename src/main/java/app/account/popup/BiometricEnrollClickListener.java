/*
 * Dialog button handler that sends the user to the system biometric enrollment screen, launched
 * from the activity held by the given FingerprintHelper.
 */
package app.account.popup;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

public class BiometricEnrollClickListener implements DialogInterface.OnClickListener {

   public final FingerprintHelper helper;

   public BiometricEnrollClickListener(FingerprintHelper helper) {
      this.helper = helper;
   }
   @Override
   public void onClick(DialogInterface dialog, int which) {
      Intent enrollIntent = new Intent(Settings.ACTION_BIOMETRIC_ENROLL);
      // Request code 101 identifies this launch when the activity receives its result.
      helper.activity.startActivityForResult(enrollIntent, 101);
   }
}
