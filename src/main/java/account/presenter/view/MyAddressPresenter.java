/*
 * Loads and removes addresses for the my address screen and keeps the last loaded list in
 * addresses. loadAddresses fills that list from AddressApi and hands it to the view. removeAddress
 * posts the id to the remove endpoint and, on success, drops the matching entry locally and shows
 * the list again without reloading it.
 */
package account.presenter.view;

import app.account.network.NetworkRequester;
import app.account.network.ResponseCallback;
import app.account.request.AddressApi;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.center.view.MyAddressActivity;
import com.transsion.xuanniao.account.comm.mvpbase.BaseData;
import com.transsion.xuanniao.account.comm.mvpbase.BasePresenter;
import com.transsion.xuanniao.account.model.data.AddressesListRes;

import java.util.ArrayList;
import java.util.HashMap;

public class MyAddressPresenter extends BasePresenter<MyAddressView> {
    public AddressApi addressRepo = new AddressApi();

    public ArrayList<AddressesListRes.Address> addresses;

    public void loadAddresses(boolean fromEdit) {
        // Only the fromEdit case shows a loading indicator; retries pass false, so a retried load
        // does not open another one.
        if (fromEdit) {
            getMyAddressActivity()
                    .showLoading(getMyAddressActivity().getString(R.string.xn_loading));
        }
        try {
            addressRepo.listAddresses(getMyAddressActivity(), new ResponseCallback(getMyAddressActivity(), AddressesListRes.class) {
                @Override
                public void onRetry() {
                    if (!isViewAttached()) return;
                    loadAddresses(false);
                }

                @Override
                public void onSuccess(int code, Object result, String message) {
                    // The cast comes before the attachment check and relies on the callback having
                    // been built for AddressesListRes.
                    AddressesListRes res = (AddressesListRes) result;
                    if (!isViewAttached()) return;
                    getMyAddressActivity().dismissLoading();
                    // Keeps the server list so removeAddress can edit it in place; the same list
                    // object is given to the view.
                    addresses = res.addresses;
                    view.showAddresses(addresses);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            getMyAddressActivity().dismissLoading();
            getMyAddressActivity()
                    .showToast(getMyAddressActivity().getString(R.string.xn_net_unavailable));
        }
    }

    public void removeAddress(final String id) {
        getMyAddressActivity()
                .showLoading(getMyAddressActivity().getString(R.string.xn_loading));
        MyAddressActivity activity = getMyAddressActivity();
        ResponseCallback callback = new ResponseCallback(getMyAddressActivity(), BaseData.class) {
            @Override
            public void onRetry() {
                if (!isViewAttached()) return;
                removeAddress(id);
            }

            @Override
            public void onSuccess(int code, Object result, String message) {
                if (!isViewAttached()) return;
                getMyAddressActivity().dismissLoading();
                // Removes only the first entry whose id equals the given one, then stops; if none
                // matches, the list is shown unchanged. This needs a successful loadAddresses
                // first, since addresses starts as null.
                for (int i = 0; i < addresses.size(); i++) {
                    if (addresses.get(i).id.equals(id)) {
                        addresses.remove(i);
                        break;
                    }
                }
                view.showAddresses(addresses);
            }
        };
        // The remove call sends just the id in a plain parameter map, without the CommReq and
        // cipher wrapping used for address edits.
        HashMap<String, String> params = new HashMap<>();
        params.put("id", id);
        new NetworkRequester(activity).fetch("/app/address/remove", params, callback);
    }

    public final MyAddressActivity getMyAddressActivity() {
        return (MyAddressActivity) view.getContext();
    }
}
