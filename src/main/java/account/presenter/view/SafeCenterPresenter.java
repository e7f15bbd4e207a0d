/*
 * Presenter for the safe-center screen. It loads the first emergency contact, binds and unbinds a
 * fingerprint value on the server, and answers account questions from an AccountRes given to it by
 * the screen. Each network method checks connectivity first, then shows a loading indicator. It
 * uses an anonymous ResponseCallback whose handlers return early once the view is detached, and
 * whose retry reruns the same method with the same argument. Fingerprint requests are built with
 * the stored CipherParams, and the same params are set on the callback. getActivityView casts the
 * view's context to SafeCenterActivity, so the view must be set before any method that uses it.
 */
package account.presenter.view;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import app.account.email.AccountUtils;
import app.account.network.NetworkRequester;
import app.account.network.ResponseCallback;
import app.account.request.ContactModel;
import app.account.request.FingerModel;
import app.account.storage.AccountStore;
import app.account.storage.CipherParams;
import app.account.util.NetworkDialogHelper;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.center.view.SafeCenterActivity;
import com.transsion.xuanniao.account.comm.mvpbase.BaseData;
import com.transsion.xuanniao.account.comm.mvpbase.BasePresenter;
import com.transsion.xuanniao.account.model.data.AccountRes;
import com.transsion.xuanniao.account.model.data.CommReq;
import com.transsion.xuanniao.account.model.data.EmergencyListRes;
import com.transsion.xuanniao.account.model.data.FingerReq;

public class SafeCenterPresenter extends BasePresenter<EmergencyView> {
    /**
     * Set through setAccount. bindFinger and unbindFinger read xuanniaoId from it without a null
     * check, so it must be set before they are called.
     */
    public AccountRes accountInfo;

    public ContactModel contactModel = new ContactModel();

    /**
     * Kept across loads. A failed load, or a reply with no contacts, shows whatever value is
     * already here, which may be null.
     */
    public EmergencyListRes.Emergency emergencyContact;

    public void loadEmergencyContacts() {
        // When offline this returns silently, with no loading indicator and no network dialog,
        // unlike bindFinger and unbindFinger.
        if (!isNetworkConnected(getActivityView())) return;
        getActivityView().showLoading(getActivityView().getString(R.string.xn_loading));
        SafeCenterActivity activity = getActivityView();
        ResponseCallback callback = new ResponseCallback(getActivityView(), EmergencyListRes.class) {
            @Override
            public void onRetry() {
                if (!isViewAttached()) {
                    return;
                }
                loadEmergencyContacts();
            }

            @Override
            public void onFailure(BaseData baseData, String errorMsg) {
                if (!isViewAttached()) {
                    return;
                }
                super.onFailure(baseData, errorMsg);
                // The view is refreshed after the base failure handling, using the cached contact
                // so the screen still shows the last known value.
                view.showEmergency(emergencyContact);
            }

            @Override
            public void onSuccess(int code, Object data, String msg) {
                final EmergencyListRes res = (EmergencyListRes) data;
                if (!isViewAttached()) return;
                getActivityView().dismissLoading();
                // Only the first contact in the list is used. A null or empty list leaves the
                // previous contact unchanged.
                if (res.contacts != null && res.contacts.size() > 0) emergencyContact = res.contacts.get(0);
                view.showEmergency(emergencyContact);
            }
        };
        // The contact list request has no body.
        new NetworkRequester(activity).fetch("/app/contact/list", null, callback);
    }

    public FingerModel fingerModel = new FingerModel();

    /**
     * Binds the given fingerprint value to this device and account. On success the view receives
     * the same value.
     */
    public void bindFinger(final String finger) {
        if (!isNetworkConnected(getActivityView())) {
            NetworkDialogHelper.INSTANCE.showNetworkDialog(getActivityView());
            return;
        }
        FingerReq req = new FingerReq();
        req.deviceId = AccountUtils.getDeviceId(getActivityView());
        req.finger = finger;
        // Requires accountInfo to be set. Otherwise this throws before the try block, after the
        // connectivity check.
        req.palmAccountId = accountInfo.xuanniaoId;
        getActivityView().showLoading(getActivityView().getString(R.string.xn_loading));
        try {
            SafeCenterActivity activity = getActivityView();
            ResponseCallback callback = new ResponseCallback(getActivityView(), BaseData.class) {
                @Override
                public void onRetry() {
                    if (!isViewAttached()) {
                        return;
                    }
                    bindFinger(finger);
                }

                @Override
                public void onSuccess(int code, Object data, String msg) {
                    if (!isViewAttached()) return;
                    getActivityView().dismissLoading();
                    view.onFingerprintBound(finger);
                }
            };
            NetworkRequester requester = new NetworkRequester(activity);
            CipherParams cipherParams = AccountStore.Holder.INSTANCE.getCipherParams();
            // The callback gets the same CipherParams that are used to build the encrypted request
            // body.
            callback.cipherParams = cipherParams;
            requester.fetch("/sdk/login/finger-bind-crypt", CommReq.generateReq(activity, cipherParams, req), callback);
        } catch (Exception e) {
            e.printStackTrace();
            if (!isViewAttached()) return;
            getActivityView().dismissLoading();
            getActivityView().showToast(getActivityView().getString(R.string.xn_net_unavailable));
        }
    }

    /**
     * Same flow as bindFinger, but on the unbind endpoint, and the view callback takes no
     * argument.
     */
    public void unbindFinger(final String finger) {
        if (!isNetworkConnected(getActivityView())) {
            NetworkDialogHelper.INSTANCE.showNetworkDialog(getActivityView());
            return;
        }
        FingerReq req = new FingerReq();
        req.deviceId = AccountUtils.getDeviceId(getActivityView());
        req.finger = finger;
        req.palmAccountId = accountInfo.xuanniaoId;
        getActivityView().showLoading(getActivityView().getString(R.string.xn_loading));
        try {
            SafeCenterActivity activity = getActivityView();
            ResponseCallback callback = new ResponseCallback(getActivityView(), BaseData.class) {
                @Override
                public void onRetry() {
                    if (!isViewAttached()) {
                        return;
                    }
                    unbindFinger(finger);
                }

                @Override
                public void onSuccess(int code, Object data, String msg) {
                    if (!isViewAttached()) return;
                    getActivityView().dismissLoading();
                    view.onFingerprintUnbound();
                }
            };
            NetworkRequester requester = new NetworkRequester(activity);
            CipherParams cipherParams = AccountStore.Holder.INSTANCE.getCipherParams();
            callback.cipherParams = cipherParams;
            requester.fetch("/sdk/login/finger-unbind-crypt", CommReq.generateReq(activity, cipherParams, req), callback);
        } catch (Exception e) {
            e.printStackTrace();
            if (!isViewAttached()) return;
            getActivityView().dismissLoading();
            getActivityView().showToast(getActivityView().getString(R.string.xn_net_unavailable));
        }
    }

    public boolean hasPassword() {
        // Returns false when no account is cached.
        return (accountInfo != null) && accountInfo.existPassword;
    }

    public boolean hasContactInfo() {
        // True when the account has a non-empty email or a non-empty phone. For example, a null
        // email with phone "123" gives true.
        return (accountInfo != null) && (!TextUtils.isEmpty(accountInfo.email) || !TextUtils.isEmpty(accountInfo.phone));
    }

    public String getUsername() {
        // Returns an empty string, not null, when no account is cached.
        return accountInfo != null ? accountInfo.username : "";
    }

    public void setActivity(SafeCenterActivity activity) {
        view = activity;
    }

    public AccountRes getAccount() {
        return accountInfo;
    }

    public void setAccount(AccountRes account) {
        accountInfo = account;
    }

    public EmergencyListRes.Emergency getEmergencyContact() {
        return emergencyContact;
    }

    public void setEmergencyContact(EmergencyListRes.Emergency emergency) {
        emergencyContact = emergency;
    }

    // Fingerprint login is on while an encrypted fingerprint value is stored
    public boolean hasFingerprint() {
        return !TextUtils.isEmpty(AccountStore.Holder.INSTANCE.getFingerprint());
    }

    public final SafeCenterActivity getActivityView() {
        // Throws ClassCastException if the view's context is not a SafeCenterActivity, and
        // NullPointerException if view is not set.
        return (SafeCenterActivity) view.getContext();
    }

    // Wi-Fi, cellular, VPN or Ethernet counts as connected.
    private static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager;
        // "connectivity" is the system service name for ConnectivityManager. A null context or a
        // missing service counts as offline.
        if (context == null || (manager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService("connectivity")) == null) {
            return false;
        }
        try {
            // On API 23 and later, the active network's transports decide the result. Older
            // versions use the legacy NetworkInfo connection flag.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Network network = manager.getActiveNetwork();
                if (network == null) return false;
                NetworkCapabilities capabilities = manager.getNetworkCapabilities(network);
                if (capabilities == null) return false;
                return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                        || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN) || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
            }
            NetworkInfo info = manager.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
