/*
 * Click handler for the cancel choice of the clear-data dialog; it stores nothing, and onClick
 * takes no action of its own.
 */
package app.account.center.ui;

import android.content.DialogInterface;

import com.transsion.xuanniao.account.center.view.ClearDataActivity;

public class ClearDataCancelListener implements DialogInterface.OnClickListener {
    

    public ClearDataCancelListener(ClearDataActivity activity) {
        
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
    }
}
