/*
 * Presenter for the personal-info screen: it loads the profile and address list, sends edits of
 * single profile fields, and on success patches a cached AccountRes and hands it back to the view.
 * Every request carries a ResponseCallback subclass whose onRetry re-runs the same method and
 * whose handlers check that the view is still attached before touching it. Signature, full name,
 * gender and birthday go through NetworkRequester with a CommReq-wrapped map, choosing the crypt
 * endpoint when AccountStore reports available. Avatar, region and nickname go through
 * updateProfileFields, whose callbacks branch on the field string. The avatar change has three
 * steps: fetch upload and final URLs, PUT the file with OkHttp, then save the final URL as a
 * profile field.
 */
package account.presenter.view;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.center.view.PersonInfoActivity;
import com.transsion.xuanniao.account.comm.mvpbase.BaseData;
import com.transsion.xuanniao.account.comm.mvpbase.BasePresenter;
import com.transsion.xuanniao.account.model.data.AccountRes;
import com.transsion.xuanniao.account.model.data.AddressesListRes;
import com.transsion.xuanniao.account.model.data.AvatarRes;
import com.transsion.xuanniao.account.model.data.CommReq;
import com.transsion.xuanniao.account.model.data.EncryptRes;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import tech.palm.lib.athena.AthenaImpl;

import app.account.request.AddressApi;
import app.account.request.ProfileApi;
import app.account.network.NetworkRequester;
import app.account.network.ResponseCallback;
import app.account.storage.AccountStore;
import app.account.storage.CipherParams;
import app.account.provider.AccountNotifier;
import app.account.provider.ProviderUris;

/**
 * Holds the latest profile in account, which each success handler edits in place before calling
 * view.showAccount; the public pending fields must be set by the caller before the calls that read
 * them.
 */
public class PersonInfoPresenter extends BasePresenter<AccountInfoView> {

    /**
     * Used for the profile fetch, avatar URL generation and updateProfileFields; the other
     * single-field updates bypass it and call NetworkRequester directly.
     */
    public ProfileApi accountModel;

    /**
     * Final avatar URL returned by generateAvatarUrl, kept across the asynchronous file PUT until
     * UploadPortraitCallback sends it and the "avatar" success handler copies it into account.
     */
    public String pendingAvatarUrl = "";

    /**
     * Stays null until a successful loadAccount; loadAccount treats null as a first load, and
     * getGender and getUsername fall back to 0 and "" while it is null.
     */
    public AccountRes account;
    /**
     * Replaced only by a successful loadAddresses whose body is non-null.
     */
    public ArrayList<AddressesListRes.Address> addresses;
    /**
     * Read only by the "nickname" success branch of updateProfileFields, so it must hold the value
     * that was sent before that request completes.
     */
    public String pendingNickname;
    /**
     * Written together with state, only after a successful "state" update, from the same params
     * map that was sent.
     */
    public String countryCode;
    public String state;
    public AddressApi addressModel;
    /**
     * Read twice by updateUsername: once when building the request and again when copying into
     * account on success.
     */
    public String username;

    public PersonInfoPresenter() {
        accountModel = new ProfileApi();
        addressModel = new AddressApi();
    }

    /**
     * Casts the attached view's activity, so a view must be attached and its activity must be a
     * PersonInfoActivity or a ClassCastException follows.
     */
    public final PersonInfoActivity getActivity() {
        return (PersonInfoActivity) view.getActivity();
    }

    // true when the active network goes over wifi, cellular, vpn or ethernet
    private static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        try {
            // From API 23 the active network's transports are checked; a connected network that
            // has none of the four listed transports counts as unavailable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Network network = connectivityManager.getActiveNetwork();
                if (network == null) {
                    return false;
                }
                NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
                if (capabilities == null) {
                    return false;
                }
                return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                        || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                        || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                        || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
            }
            // Older releases fall back to the connected flag of the active NetworkInfo.
            NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * On the first load a loading dialog is shown and the request always fires; once account
     * exists, a refresh is skipped silently when offline, leaving the cached profile on screen.
     * tag is handed to the ResponseCallback.
     */
    public void loadAccount(final String tag) {
        if (account == null) {
            getActivity().showLoading(getActivity().getString(R.string.xn_loading));
        } else {
            if (!isNetworkAvailable(getActivity())) {
                return;
            }
        }
        try {
            // onRetry re-enters loadAccount with the same tag, so the first-load versus refresh
            // decision is made again on each retry.
            accountModel.getProfile(getActivity(), new ResponseCallback<AccountRes>(getActivity(), tag, AccountRes.class) {
                @Override
                public void onRetry() {
                    if (!isViewAttached())
                        return;

                    loadAccount(tag);
                }
                @Override
                public void onSuccess(int code, AccountRes data, String msg) {
                    if (isViewAttached()) {
                        getActivity().dismissLoading();
                        // A null body keeps the previous account, which is still saved to
                        // AccountStore and shown.
                        if (data != null) {
                            account = data;
                        }
                        AccountStore.Holder.INSTANCE.saveAccount(account);
                        view.showAccount(account);
                    }
                }
            });
        } catch (Exception e) {
            // Only exceptions thrown while starting the request arrive here; exceptions inside the
            // asynchronous callbacks do not.
            e.printStackTrace();
            getActivity().dismissLoading();
            getActivity().showToast(getActivity().getString(R.string.xn_net_unavailable));
        }
    }

    /**
     * Returns at once when offline, with no toast and no loading dialog.
     */
    public void loadAddresses() {
        if (!isNetworkAvailable(getActivity())) {
            return;
        }
        try {
            addressModel.listAddresses(getActivity(), new ResponseCallback<AddressesListRes>(getActivity(), AddressesListRes.class) {
                @Override
                public void onRetry() {
                    if (!isViewAttached())
                        return;

                    loadAddresses();
                }
                @Override
                public void onSuccess(int code, AddressesListRes data, String msg) {
                    if (isViewAttached()) {
                        getActivity().dismissLoading();
                        // With a null body both the addresses field and the shown list keep their
                        // previous contents.
                        if (data != null) {
                            addresses = data.addresses;
                            view.showAddressList(addresses);
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            getActivity().dismissLoading();
            getActivity().showToast(getActivity().getString(R.string.xn_net_unavailable));
        }
    }

    /**
     * Sends the one-entry map {"signature": value} wrapped by CommReq.generateReq with the stored
     * CipherParams; updateFullName, updateGender and updateBirthday follow the same steps with
     * another key and another AthenaImpl result method.
     */
    public void updateSignature(final String signature) {
        getActivity().showLoading(getActivity().getString(R.string.xn_loading));
        final HashMap<String,String> params = new HashMap<>();
        params.put("signature",signature);
        try {
            PersonInfoActivity activity = getActivity();
            ResponseCallback<EncryptRes> responseCallback = new ResponseCallback<EncryptRes>(getActivity(), EncryptRes.class) {
                @Override
                public void onRetry() {
                    // Re-runs the whole method, so the request is rebuilt with the CipherParams
                    // current at retry time and a new loading dialog is shown.
                    updateSignature(signature);
                }

                @Override
                public void onFailure(BaseData baseData, String msg) {
                    if (!isViewAttached())
                        return;
                    // Failure is reported with 0 and the server code as text, then the base class
                    // handles the rest.
                    AthenaImpl.getInstance(getActivity()).modifyAutographResult(0, String.valueOf(baseData.code));
                    super.onFailure(baseData, msg);
                }

                @Override
                public void onSuccess(int code, EncryptRes result, String msg) {
                    if (isViewAttached()) {
                        // Success is reported with 1 and no code.
                        AthenaImpl.getInstance(getActivity()).modifyAutographResult(1, null);
                        getActivity().dismissLoading();
                        // The cached account is patched locally instead of being reloaded; when no
                        // account is loaded yet, nothing is shown.
                        if (account != null) {
                            account.signature = signature;
                            view.showAccount(account);
                        }
                    }
                }
            };
            NetworkRequester networkRequester = new NetworkRequester(activity);
            CipherParams cipherParams = AccountStore.Holder.INSTANCE.getCipherParams();
            // The callback gets the same CipherParams instance that the request was built with.
            responseCallback.cipherParams = cipherParams;
            Object request = CommReq.generateReq(activity, cipherParams, params);
            AccountStore accountStore = AccountStore.Holder.INSTANCE;
            // available selects the -crypt path; otherwise the same request object goes to the
            // plain update-profile path.
            if (accountStore.available){
                networkRequester.fetch("/sdk/account/update-profile-crypt", request, responseCallback);
            }else {
                networkRequester.fetch("/sdk/account/update-profile", request, responseCallback);
            }

        } catch (Exception e) {
            // Unlike loadAccount, this catch checks that the view is attached before touching the
            // activity.
            e.printStackTrace();
            if (isViewAttached()) {
                getActivity().dismissLoading();
                getActivity().showToast(getActivity().getString(R.string.xn_net_unavailable));
            }
        }
    }

    /**
     * Same flow as updateSignature with the key "fullName"; results go to modifyNameResult and the
     * value into account.fullName.
     */
    public void updateFullName(final String fullName) {
        getActivity().showLoading(getActivity().getString(R.string.xn_loading));
        final HashMap<String,String> params = new HashMap<>();
        params.put("fullName",fullName);
        try {
            PersonInfoActivity activity = getActivity();
            ResponseCallback<EncryptRes> responseCallback = new ResponseCallback<EncryptRes>(getActivity(), EncryptRes.class) {
                @Override
                public void onRetry() {
                    updateFullName(fullName);
                }

                @Override
                public void onFailure(BaseData baseData, String msg) {
                    if (!isViewAttached())
                        return;
                    // Name-change failures are reported with 0 and the server code before the base
                    // handling.
                    AthenaImpl.getInstance(getActivity()).modifyNameResult(0, String.valueOf(baseData.code));
                    super.onFailure(baseData, msg);
                }

                @Override
                public void onSuccess(int code, EncryptRes result, String msg) {
                    if (isViewAttached()) {
                        AthenaImpl.getInstance(getActivity()).modifyNameResult(1, null);
                        getActivity().dismissLoading();
                        if (account != null) {
                            account.fullName = fullName;
                            view.showAccount(account);
                        }
                    }
                }
            };
            NetworkRequester networkRequester = new NetworkRequester(activity);
            CipherParams cipherParams = AccountStore.Holder.INSTANCE.getCipherParams();
            responseCallback.cipherParams = cipherParams;
            Object request = CommReq.generateReq(activity, cipherParams, params);
            AccountStore accountStore = AccountStore.Holder.INSTANCE;
            if (accountStore.available){
                networkRequester.fetch("/sdk/account/update-profile-crypt", request, responseCallback);
            }else {
                networkRequester.fetch("/sdk/account/update-profile", request, responseCallback);
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (isViewAttached()) {
                getActivity().dismissLoading();
                getActivity().showToast(getActivity().getString(R.string.xn_net_unavailable));
            }
        }
    }

    /**
     * Sends a plain map with the username key to username-change, with no CommReq wrapping, no
     * CipherParams and no crypt variant; the response is parsed as plain BaseData.
     */
    public void updateUsername() {
        getActivity().showLoading(getActivity().getString(R.string.xn_loading));
        PersonInfoActivity activity = getActivity();
        // The username field is captured here for the request, but onSuccess reads the field
        // again.
        String newUsername = username;
        ResponseCallback<BaseData> responseCallback = new ResponseCallback<BaseData>(getActivity(), BaseData.class) {
            @Override
            public void onRetry() {
                if (!isViewAttached())
                    return;

                updateUsername();
            }

            @Override
            public void onFailure(BaseData data, String msg) {
                if (!isViewAttached())
                    return;
                // Reported before branching, so every failure code is recorded.
                AthenaImpl.getInstance(getActivity()).modifyIdResult(0, String.valueOf(data.code));
                // Code 400001 closes the dialog and reopens the ID dialog, 400202 closes it and
                // shows the cannot-modify message, and every other code goes to the base handler.
                if (data.code == 400001) {
                    getActivity().dismissLoading();
                    view.reopenAccountIdDialog();
                }else if (data.code == 400202) {
                    getActivity().dismissLoading();
                    getActivity().showToast(getActivity().getString(R.string.xn_cannot_modify));
                } else {
                    super.onFailure(data, msg);
                }
            }

            @Override
            public void onSuccess(int code, BaseData result, String msg) {
                if (isViewAttached()) {
                    AthenaImpl.getInstance(getActivity()).modifyIdResult(1, "");
                    getActivity().dismissLoading();
                    account.username = PersonInfoPresenter.this.username;
                    // The remaining modify count is set straight to 0 rather than decremented.
                    account.usernameModifyRemainTimes = 0;
                    view.showAccount(account);
                    // Called after showAccount, so the view already shows the new name when it is
                    // told of the change.
                    view.onUsernameChanged();
                }
            }
        };
        HashMap<String,String> params = new HashMap<>();
        params.put("username", newUsername);
        new NetworkRequester(activity).fetch("/sdk/account/username-change", params, responseCallback);
    }

    /**
     * Same flow as updateSignature but the map holds an Integer; account.setGender stores it, and
     * getGender reads it back.
     */
    public void updateGender(final int gender) {
        getActivity().showLoading(getActivity().getString(R.string.xn_loading));
        final HashMap<String,Integer> params = new HashMap<>();
        params.put("gender",gender);
        try {
            PersonInfoActivity activity = getActivity();
            ResponseCallback<EncryptRes> responseCallback = new ResponseCallback<EncryptRes>(getActivity(), EncryptRes.class) {
                @Override
                public void onRetry() {
                    updateGender(gender);
                }

                @Override
                public void onFailure(BaseData baseData, String msg) {
                    if (!isViewAttached())
                        return;
                    // Gender-change failures are reported with 0 and the server code, then passed
                    // to the base handling.
                    AthenaImpl.getInstance(getActivity()).modifySexualResult(0, String.valueOf(baseData.code));
                    super.onFailure(baseData, msg);
                }

                @Override
                public void onSuccess(int code, EncryptRes result, String msg) {
                    if (isViewAttached()) {
                        AthenaImpl.getInstance(getActivity()).modifySexualResult(1, null);
                        getActivity().dismissLoading();
                        if (account != null) {
                            account.setGender(gender);
                            view.showAccount(account);
                        }
                    }
                }
            };
            NetworkRequester networkRequester = new NetworkRequester(activity);
            CipherParams cipherParams = AccountStore.Holder.INSTANCE.getCipherParams();
            responseCallback.cipherParams = cipherParams;
            Object request = CommReq.generateReq(activity, cipherParams, params);
            AccountStore accountStore = AccountStore.Holder.INSTANCE;
            if (accountStore.available){
                networkRequester.fetch("/sdk/account/update-profile-crypt", request, responseCallback);
            }else {
                networkRequester.fetch("/sdk/account/update-profile", request, responseCallback);
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (isViewAttached()) {
                getActivity().dismissLoading();
                getActivity().showToast(getActivity().getString(R.string.xn_net_unavailable));
            }
        }
    }

    /**
     * Same flow as updateSignature with the key "birthday"; only the failure handler differs.
     */
    public void updateBirthday(final String birthday) {
        getActivity().showLoading(getActivity().getString(R.string.xn_loading));
        final HashMap<String,String> params = new HashMap<>();
        params.put("birthday",birthday);
        try {
            PersonInfoActivity activity = getActivity();
            ResponseCallback<EncryptRes> responseCallback = new ResponseCallback<EncryptRes>(getActivity(), EncryptRes.class) {
                @Override
                public void onRetry() {
                    updateBirthday(birthday);
                }

                @Override
                public void onFailure(BaseData baseData, String msg) {
                    if (!isViewAttached())
                        return;
                    AthenaImpl.getInstance(getActivity()).modifyBirthdayResult(0, String.valueOf(baseData.code));
                    // This handler closes the dialog itself before either branch.
                    getActivity().dismissLoading();
                    // Code 400012 shows the birthday-error message instead of the base handling;
                    // other codes are reported and then passed on.
                    if (baseData.code == 400012) {
                        getActivity().showToast(getActivity().getString(R.string.xn_birthday_error));
                    } else {
                        super.onFailure(baseData, msg);
                    }
                }

                @Override
                public void onSuccess(int code, EncryptRes result, String msg) {
                    if (isViewAttached()) {
                        AthenaImpl.getInstance(getActivity()).modifyBirthdayResult(1, null);
                        getActivity().dismissLoading();
                        if (account != null) {
                            account.birthday = birthday;
                            view.showAccount(account);
                        }
                    }
                }
            };
            NetworkRequester networkRequester = new NetworkRequester(activity);
            CipherParams cipherParams = AccountStore.Holder.INSTANCE.getCipherParams();
            responseCallback.cipherParams = cipherParams;
            Object request = CommReq.generateReq(activity, cipherParams, params);
            AccountStore accountStore = AccountStore.Holder.INSTANCE;
            if (accountStore.available){
                networkRequester.fetch("/sdk/account/update-profile-crypt", request, responseCallback);
            }else {
                networkRequester.fetch("/sdk/account/update-profile", request, responseCallback);
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (isViewAttached()) {
                getActivity().dismissLoading();
                getActivity().showToast(getActivity().getString(R.string.xn_net_unavailable));
            }
        }
    }

    // requests an upload url, then uploads the avatar file to it
    public void uploadAvatar(final String fileName, final Long fileSize) {
        getActivity().showLoading(getActivity().getString(R.string.xn_loading));

        // The server is asked for URLs for fileName and fileSize; if this step fails, the local
        // avatar file the view prepared is deleted.
        accountModel.generateAvatarUrl(getActivity(), fileName, fileSize, new ResponseCallback<AvatarRes>(getActivity(), AvatarRes.class) {
            @Override
            public void onRetry() {
                if (!isViewAttached())
                    return;

                uploadAvatar(fileName, fileSize);
            }

            @Override
            public void onFailure(BaseData baseData, String msg) {
                if (!isViewAttached())
                    return;
                view.deleteAvatarFile();
                super.onFailure(baseData, msg);
            }

            @Override
            public void onSuccess(int code, AvatarRes data, String msg) {
                if (isViewAttached()) {
                    // avatarUrl is saved for the final profile update; uploadUrl is only the PUT
                    // target.
                    pendingAvatarUrl = data.avatarUrl;
                    String uploadUrl = data.uploadUrl;
                    // The bytes come from the view's avatar file; fileName was only sent to the
                    // server.
                    File file = view.getAvatarFile();

                    // A new client with 60-second connect, write and read timeouts is built for
                    // each upload.
                    OkHttpClient client = new OkHttpClient().newBuilder()
                            .connectTimeout(60, TimeUnit.SECONDS)
                            .writeTimeout(60, TimeUnit.SECONDS)
                            .readTimeout(60, TimeUnit.SECONDS)
                            .build();

                    // The raw file is sent as application/octet-stream.
                    RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), file);

                    Request request = new Request.Builder()
                            .url(uploadUrl)
                            .put(body)
                            .build();
                    // enqueue returns at once; OkHttp runs the callback on a worker thread, which
                    // is why UploadPortraitCallback posts its UI work with runOnUiThread.
                    client.newCall(request).enqueue(new UploadPortraitCallback());
                }
            }
        });
    }

    /**
     * Returns 0 while no account is loaded.
     */
    public int getGender() {
        if (account != null) {
            return account.getGender();
        }
        return 0;
    }

    /**
     * Handles the result of the avatar PUT: on success it submits pendingAvatarUrl through
     * updateProfileFields with the field "avatar"; on failure it shows the upload-failed message.
     */
    public class UploadPortraitCallback implements Callback {
        @Override
        public void onFailure(Call call, final IOException e) {
            // Logged before the attach check, so the error is recorded even after the screen has
            // gone.
            Log.e("UploadPortraitPresenter",String.valueOf(e));
            if (!isViewAttached())
                return;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Attachment is checked again inside the Runnable because the view can detach
                    // between posting and running.
                    if (isViewAttached()) {
                        getActivity().showToast(getActivity().getString(R.string.xn_upload_img_failed));
                        getActivity().dismissLoading();
                        view.deleteAvatarFile();
                    }
                }
            });
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            // Closed first because only the status is used; isSuccessful reads the status code,
            // not the body.
            response.close();
            if (!isViewAttached())
                return;
            // isSuccessful is true for codes 200 to 299.
            if (response.isSuccessful()) {
                HashMap<String,String> params = new HashMap<>();
                params.put("avatarUrl",pendingAvatarUrl);
                // showLoading is false because the dialog from uploadAvatar is still open and the
                // "avatar" success branch dismisses it.
                updateProfileFields(params, "avatar", false);
            } else {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isViewAttached()) {
                            getActivity().showToast(getActivity().getString(R.string.xn_upload_img_failed));
                            getActivity().dismissLoading();
                        }
                    }
                });
            }
        }
    }

    /**
     * Sends any params map through accountModel.updateProfile with field as the callback's tag;
     * the callbacks compare the key they receive with "avatar", "state" and "nickname" to choose
     * what to report and copy into account. Any other key only closes the dialog on success.
     * Returns early when no view is set.
     */
    public void updateProfileFields(final HashMap<String,String> params, final String field,
                                    final boolean showLoading) {
        if (view == null) {
            return;
        }
        // Callers pass false when a loading dialog is already open, as the avatar flow does.
        if (showLoading)
            getActivity().showLoading(getActivity().getString(R.string.xn_loading));
        try {
            accountModel.updateProfile(getActivity(), params, new ResponseCallback<EncryptRes>(getActivity(), field, EncryptRes.class) {
                @Override
                public void onRetry() {
                    if (!isViewAttached())
                        return;

                    // Retry reuses the same params map, field and loading flag.
                    updateProfileFields(params, field, showLoading);
                }

                @Override
                public void onFailure(BaseData data, String key) {
                    if (!isViewAttached())
                        return;
                    // Failure is reported per field with 0 and the server code; other keys are not
                    // reported, and every key then gets the base handling.
                    if ("avatar".equals(key)) {
                        AthenaImpl.getInstance(getActivity()).modifyPhotoResult(0, String.valueOf(data.code));
                    } else if ("state".equals(key)) {
                        AthenaImpl.getInstance(getActivity()).modifyRegionResult(0, String.valueOf(data.code));
                    } else if ("nickname".equals(key)) {
                        AthenaImpl.getInstance(getActivity()).modifyNicknameResult(0, String.valueOf(data.code));
                    }
                   super.onFailure(data, key);
                }

                @Override
                public void onSuccess(int code, EncryptRes result, String key) {
                    if (isViewAttached()) {
                        getActivity().dismissLoading();
                        if ("avatar".equals(key)) {
                            AthenaImpl.getInstance(getActivity()).modifyPhotoResult(1, null);
                            // pendingAvatarUrl is copied in, listeners on ProviderUris.settingUri
                            // are notified through AccountNotifier, and the view shows the new
                            // image.
                            account.avatarUrl = pendingAvatarUrl;
                            AccountNotifier.notifyAccountChanged(getActivity(), ProviderUris.settingUri, null);
                            view.showUploadedAvatar(account.avatarUrl);
                        } else if ("state".equals(key)) {
                            AthenaImpl.getInstance(getActivity()).modifyRegionResult(1, null);
                            // Region values are read back from the map that was sent, so callers
                            // must include state, countryCode and countryName; a missing key
                            // yields null, which is then stored.
                            String state = params.get("state");
                            String countryCode = params.get("countryCode");
                            String countryName = params.get("countryName");
                            PersonInfoPresenter.this.state = state;
                            PersonInfoPresenter.this.countryCode = countryCode;
                            account.countryName = countryName;
                            account.state = PersonInfoPresenter.this.state;
                            account.countryCode = PersonInfoPresenter.this.countryCode;
                            view.showAccount(account);
                        } else if ("nickname".equals(key)) {
                            AthenaImpl.getInstance(getActivity()).modifyNicknameResult(1, null);
                            // The nickname comes from pendingNickname, not from params, and
                            // listeners on ProviderUris.settingUri are notified as for the avatar.
                            account.nickname = pendingNickname;
                            AccountNotifier.notifyAccountChanged(getActivity(), ProviderUris.settingUri, null);
                            view.showAccount(account);
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Only exceptions thrown while starting the request reach here; this catch does not
            // check that the view is attached.
            e.printStackTrace();
            getActivity().dismissLoading();
            getActivity().showToast(getActivity().getString(R.string.xn_net_unavailable));
        }
    }

    /**
     * Returns "" while no account is loaded.
     */
    public String getUsername() {
        if (account != null) {
            return account.username;
        }
        return "";
    }
}
