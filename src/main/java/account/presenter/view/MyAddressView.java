/*
 * Callback the my address screen implements to display the current address list.
 */
package account.presenter.view;

import com.transsion.xuanniao.account.model.data.AddressesListRes;

import java.util.ArrayList;

import app.context.BaseView;

public interface MyAddressView extends BaseView {
    void showAddresses(ArrayList<AddressesListRes.Address> addressesList);
}
