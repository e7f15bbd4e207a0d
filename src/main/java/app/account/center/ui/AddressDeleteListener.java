/*
 * Deletes an address when the delete confirmation button is clicked, by passing its id to
 * removeAddress on the MyAddressActivity presenter.
 */
package app.account.center.ui;

import android.content.DialogInterface;

import com.transsion.xuanniao.account.center.view.MyAddressActivity;
import com.transsion.xuanniao.account.model.data.AddressesListRes;

public class AddressDeleteListener implements DialogInterface.OnClickListener {
    public final MyAddressActivity activity;
    public final AddressesListRes.Address address;

    public AddressDeleteListener(MyAddressActivity activity, AddressesListRes.Address address) {
        this.activity = activity;
        this.address = address;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // address must be non-null here, and its id is all the presenter receives.
        activity.presenter.removeAddress(address.id);
    }
}
