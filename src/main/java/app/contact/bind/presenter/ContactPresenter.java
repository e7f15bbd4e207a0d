/*
 * Presenter for adding or editing an emergency contact. submit reads the form through ContactView
 * and posts to "/app/contact/new" when no existing contact id is set, or to "/app/contact/update"
 * with that id otherwise. Each request gets its own callback, which calls submit again on retry.
 * The country code is shared with the picker listeners, which write it directly, and is filled
 * lazily from device country data when empty. Every path reaches the activity through
 * view.getActivity(), so a view must be attached.
 */
package app.contact.bind.presenter;

import app.account.network.NetworkRequester;
import app.account.sdk.core.data.api.ContactApi;

import android.text.TextUtils;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.bind.contact.view.BindingEmergencyContactActivity;
import com.transsion.xuanniao.account.comm.mvpbase.BaseData;
import com.transsion.xuanniao.account.comm.mvpbase.BasePresenter;
import com.transsion.xuanniao.account.model.data.AddContactReq;
import com.transsion.xuanniao.account.model.data.CountryData;
import com.transsion.xuanniao.account.model.data.EmergencyListRes;
import com.transsion.xuanniao.account.model.data.UpdateContactReq;

public class ContactPresenter extends BasePresenter<ContactView> {
    public ContactApi client;
    /**
     * Digits without the "+"; ContactFieldsListener sets it directly and reads go through
     * getCountryCode.
     */
    public String countryCode;
    /**
     * Contact being edited; when it is null, submit takes the create path.
     */
    public EmergencyListRes.Emergency emergency;

    public ContactPresenter() {
        client = new ContactApi();
    }

    public void submit() {
                // An empty id, either from no emergency or one with an empty id, selects creation.
                if (TextUtils.isEmpty(getContactId())) {
                    getActivity().showLoading(getActivity().getString(R.string.xn_loading));
                    AddContactReq requestBody = new AddContactReq();
                    requestBody.userName = view.getUserName();
                    requestBody.email = view.getEmail();
                    // Phone is optional: the request leaves it unset when the phone input is
                    // empty, and getPhone is only read otherwise.
                    if (!TextUtils.isEmpty(view.getPhoneInput())) {
                        requestBody.phone = view.getPhone();
                    }
                    new NetworkRequester(getActivity())
                            .fetch("/app/contact/new", requestBody, new AddContactCallback(this, getActivity(), BaseData.class));
                } else {
                    getActivity().showLoading(getActivity().getString(R.string.xn_loading));
                    UpdateContactReq requestBody = new UpdateContactReq();
                    requestBody.userName = view.getUserName();
                    requestBody.email = view.getEmail();
                    if (!TextUtils.isEmpty(view.getPhoneInput())) {
                        requestBody.phone = view.getPhone();
                    }
                    requestBody.id = getContactId();
                    new NetworkRequester(getActivity())
                            .fetch("/app/contact/update", requestBody, new UpdateContactCallback(this, getActivity(), BaseData.class));
                }
            }

    public String getPhonePrefix() {
        // Example: country code "86" gives "+86".
        return "+" + getCountryCode();
    }

    public String getCountryCode() {
        if (TextUtils.isEmpty(countryCode)) {
            // Caches the device lookup, so later calls return the same value until a listener
            // replaces it.
            countryCode = CountryData.getCountryCode(view.getActivity());
        }
        return countryCode;
    }

    public String getContactId() {
        if (emergency != null) {
            return emergency.id;
        }
        return "";
    }

    public final BindingEmergencyContactActivity getActivity() {
        return (BindingEmergencyContactActivity) view.getActivity();
    }

}
