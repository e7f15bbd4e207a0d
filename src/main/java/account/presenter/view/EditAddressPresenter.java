/*
 * Builds and sends address requests for the edit address screen: saveAddress creates an address
 * and updateAddress changes an existing one. Both fill an AddAddressReq from the view's fields
 * plus this presenter's country data and label. They wrap it with CommReq.generateReq using the
 * stored cipher parameters and pick the crypt or plain endpoint by AccountStore's available flag.
 * A view must be attached before either call, since the activity is its context.
 */
package account.presenter.view;

import android.text.TextUtils;

import app.account.network.NetworkRequester;
import app.account.network.ResponseCallback;
import app.account.request.AddressApi;
import app.account.storage.AccountStore;
import app.account.storage.CipherParams;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.center.view.EditAddressActivity;
import com.transsion.xuanniao.account.comm.mvpbase.BaseData;
import com.transsion.xuanniao.account.comm.mvpbase.BasePresenter;
import com.transsion.xuanniao.account.model.data.AddAddressReq;
import com.transsion.xuanniao.account.model.data.AddressesListRes;
import com.transsion.xuanniao.account.model.data.BaseEncryptRes;
import com.transsion.xuanniao.account.model.data.CommReq;
import com.transsion.xuanniao.account.model.data.CountryData;

import tech.palm.lib.athena.AthenaImpl;

public class EditAddressPresenter extends BasePresenter<EditAddressView> {
    public AddressApi addressRepo = new AddressApi();

    /**
     * Country calling code without a plus sign, filled lazily from CountryData by getCountryCode
     * and getFormattedCountryCode.
     */
    public String countryCodeRaw;
    public String label;
    public String country;
    public String countryCode;

    /**
     * Address being edited; updateAddress reads its id, so it must be set before that call.
     */
    public AddressesListRes.Address address;

    public int labelIndex;

    public void saveAddress() {
        getEditAddressActivity()
                .showLoading(getEditAddressActivity().getString(R.string.xn_loading));
        // A new address has no id yet, so null is passed here, while updateAddress passes
        // address.id.
        AddAddressReq req = buildAddressRequest(null);
        try {
            EditAddressActivity activity = getEditAddressActivity();
            // Each handler returns early once the view is detached, results are logged with flag 1
            // or with 0 and the server code, and onRetry runs the whole save again.
            ResponseCallback callback = new ResponseCallback(getEditAddressActivity(), BaseEncryptRes.class) {
                @Override
                public void onRetry() {
                    if (!isViewAttached()) return;
                    saveAddress();
                }

                @Override
                public void onFailure(BaseData baseData, String message) {
                    if (!isViewAttached()) return;
                    AthenaImpl.getInstance(getEditAddressActivity())
                            .modifyAddresResult(0, String.valueOf(baseData.code));
                    super.onFailure(baseData, message);
                }

                @Override
                public void onSuccess(int code, Object result, String message) {
                    if (!isViewAttached()) return;
                    AthenaImpl.getInstance(getEditAddressActivity())
                            .modifyAddresResult(1, null);
                    getEditAddressActivity().dismissLoading();
                    view.onSuccess();
                }
            };
            NetworkRequester requester = new NetworkRequester(activity);
            CipherParams cipherParams = AccountStore.Holder.INSTANCE.getCipherParams();
            // The callback gets the same cipher parameters object that generateReq uses to build
            // the body.
            callback.cipherParams = cipherParams;
            Object body = CommReq.generateReq(activity, cipherParams, req);
            // encrypted accounts use the crypt endpoint
            if (AccountStore.Holder.INSTANCE.available) {
                requester.fetch("/app/address/new-crypt", body, callback);
            } else {
                requester.fetch("/app/address/new", body, callback);
            }
        } catch (Exception e) {
            e.printStackTrace();
            getEditAddressActivity().dismissLoading();
            getEditAddressActivity()
                    .showToast(getEditAddressActivity().getString(R.string.xn_net_unavailable));
        }
    }

    // Sends the edited address under its id; AddressSaveCallback sends it again after a token refresh
    public void updateAddress() {
        EditAddressActivity activity = getEditAddressActivity();
        activity.showLoading(activity.getString(R.string.xn_loading));
        // address must be set before this call; this line runs outside the try block, so a failure
        // here is not turned into a toast.
        AddAddressReq req = buildAddressRequest(address.id);
        try {
            AddressSaveCallback callback = new AddressSaveCallback(this, activity, BaseEncryptRes.class);
            NetworkRequester requester = new NetworkRequester(activity);
            CipherParams cipherParams = AccountStore.Holder.INSTANCE.getCipherParams();
            callback.cipherParams = cipherParams;
            Object body = CommReq.generateReq(activity, cipherParams, req);
            if (AccountStore.Holder.INSTANCE.available) {
                requester.fetch("/app/address/update-crypt", body, callback);
            } else {
                requester.fetch("/app/address/update", body, callback);
            }
        } catch (Exception e) {
            e.printStackTrace();
            activity.dismissLoading();
            activity.showToast(activity.getString(R.string.xn_net_unavailable));
        }
    }

    /**
     * Returns the cached code, loading it from CountryData only while the cache is null or empty;
     * the result can still be empty if CountryData has none.
     */
    public String getCountryCode() {
        if (TextUtils.isEmpty(countryCodeRaw)) {
            countryCodeRaw = CountryData.getCountryCode(view.getContext());
        }
        return countryCodeRaw;
    }

    public String getFormattedCountryCode() {
        if (TextUtils.isEmpty(countryCodeRaw)) {
            countryCodeRaw = CountryData.getCountryCode(view.getContext());
        }
        // Adds the plus sign only to a non-empty code, so "86" becomes "+86" while an empty or
        // null value is returned unchanged.
        return TextUtils.isEmpty(countryCodeRaw) ? countryCodeRaw : "+" + countryCodeRaw;
    }

    /**
     * Never returns null: a null or empty label becomes an empty string, so the request always
     * carries a label value.
     */
    public String getLabel() {
        if (TextUtils.isEmpty(label)) {
            return "";
        }
        return label;
    }

    /**
     * Reads the user-entered fields from the view at call time, so it must run while the view is
     * attached. country and countryCode come from this presenter's fields, not from
     * getCountryCode.
     */
    public final AddAddressReq buildAddressRequest(String id) {
        AddAddressReq req = new AddAddressReq();
        req.id = id;
        req.userName = view.getUserName();
        req.label = getLabel();
        req.address = view.getAddress();
        req.phone = view.getPhone();
        req.country = country;
        req.countryCode = countryCode;
        req.province = view.getProvince();
        req.district = view.getDistrict();
        req.postalCode = view.getPostalCode();
        req.defaultFlag = view.isDefault();
        return req;
    }

    /**
     * Assumes an attached view whose context is an EditAddressActivity.
     */
    public final EditAddressActivity getEditAddressActivity() {
        return (EditAddressActivity) view.getContext();
    }
}
