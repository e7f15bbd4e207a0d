/*
 * Opens a two-entry action dialog for the address at the long-pressed position in
 * MyAddressActivity's adapter and passes that address to AddressMenuListener, which handles the
 * chosen entry.
 */
package app.account.center.ui;

import android.view.View;
import android.widget.AdapterView;

import com.transsion.widgetslib.dialog.PromptDialog;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.center.view.MyAddressActivity;
import com.transsion.xuanniao.account.model.data.AddressesListRes;

import java.util.ArrayList;

public class AddressLongClickListener implements AdapterView.OnItemLongClickListener {
    public final MyAddressActivity activity;

    public AddressLongClickListener(MyAddressActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
        AddressesListRes.Address item = null;
        ArrayList<AddressesListRes.Address> list = activity.adapter.addresses;

        // item stays null when the adapter has no list; the menu still opens, and its handler then
        // receives null.
        if (list != null) {
            item=list.get(i);
        }

        // Entry order matters, because AddressMenuListener treats index 0 as copy and any other
        // index as delete.
        String[] menuItems = new String[2];
        menuItems[0] = activity.getString(R.string.xn_edit_address_list_1);
        menuItems[1] = activity.getString(R.string.xn_edit_address_list_2);
        new PromptDialog.Builder(activity, R.style.dialog_soft_input)
                .setTitle(activity.getString(R.string.xn_operating_address))
                .setItems(menuItems, new AddressMenuListener(activity, item))
                .show();
        // Returning false reports the long press to the AdapterView as not consumed.
        return false;
    }
}
