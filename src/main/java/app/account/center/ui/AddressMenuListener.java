/*
 * Handles the entry picked in the long-press address menu. Entry 0 copies the street address text
 * to the clipboard and shows a toast. Any other entry opens a confirmation whose delete button
 * hands the address to AddressDeleteListener.
 */
package app.account.center.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;

import com.transsion.widgetslib.dialog.PromptDialog;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.center.view.MyAddressActivity;
import com.transsion.xuanniao.account.model.data.AddressesListRes;

public class AddressMenuListener implements DialogInterface.OnClickListener {
    public final MyAddressActivity activity;
    public final AddressesListRes.Address address;

    public AddressMenuListener(MyAddressActivity activity, AddressesListRes.Address address) {
        this.activity = activity;
        this.address = address;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The clipboard label is "address", and only the address field is copied, not the name,
        // phone or region parts.
        if (i == 0) {
            ((ClipboardManager) activity.getSystemService("clipboard")).setPrimaryClip(ClipData.newPlainText("address", address.address));
            activity.showToast(activity.getString(R.string.xn_address_copy));
        } else {
            // The positive button is looked up after show() so its text can be recolored with the
            // error color; the cancel button has no listener.
            new PromptDialog.Builder(activity,R.style.dialog_soft_input)
                    .setMessage(activity.getString(R.string.xn_address_delete))
                    .setPositiveButton(activity.getString(R.string.xn_delete), new AddressDeleteListener(activity, address))
                    .setNegativeButton(activity.getString(R.string.xn_cancel), null)
                    .show()
                    .getButton(DialogInterface.BUTTON_POSITIVE)
                    .setTextColor(activity.getColor(R.color.xn_error_text));
        }
    }
}
