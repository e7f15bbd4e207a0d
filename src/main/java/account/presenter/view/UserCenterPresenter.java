/*
 * Presenter for the user-center screen. It loads and caches the profile, logs out, updates profile
 * fields, builds the options menu, and finishes the avatar upload started by AvatarFetchCallback.
 * Network calls go through ProfileApi and LogoutApi with anonymous ResponseCallbacks that ignore
 * results once the view is detached and rerun the same method on retry. avatarUrl is shared state:
 * AvatarFetchCallback writes it, PortraitUploadCallback sends it in a profile update after the PUT
 * succeeds, and that update's success copies it into accountInfo. After that copy, the view is
 * refreshed and listeners of the settings URI are notified.
 */
package account.presenter.view;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import app.account.api.AccountModule;
import app.account.network.ResponseCallback;
import app.account.provider.AccountNotifier;
import app.account.provider.ProviderUris;
import app.account.request.AccountModuleImpl;
import app.account.request.LogoutApi;
import app.account.request.ProfileApi;
import app.account.storage.AccountStore;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.center.view.UserCenterActivity;
import com.transsion.xuanniao.account.comm.mvpbase.BaseData;
import com.transsion.xuanniao.account.comm.mvpbase.BasePresenter;
import com.transsion.xuanniao.account.model.data.AccountRes;
import com.transsion.xuanniao.account.model.data.OptionItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class UserCenterPresenter extends BasePresenter<SecurityView> {
    /**
     * Cached profile. A load replaces it only with a non-null reply, and every successful
     * updateProfile writes avatarUrl into it.
     */
    public AccountRes accountInfo;
    public LogoutApi userModel = new LogoutApi();
    public ProfileApi profileModel = new ProfileApi();
    /**
     * Empty until an avatar URL request succeeds. It is copied into accountInfo on every
     * successful updateProfile, whatever field was changed.
     */
    public String avatarUrl = "";
    public AccountModule optionsSource = new AccountModuleImpl();

    public UserCenterPresenter() {
    }

    public void loadAccount(final String type) {
        // The first load, with nothing cached, shows the loading indicator and goes ahead even
        // when offline. Once an account is cached, being offline returns silently and keeps the
        // old data.
        if (accountInfo == null) {
            getActivityView().showLoading(getActivityView().getString(R.string.xn_loading));
        } else if (!isNetworkConnected(getActivityView())) return;
        try {
            profileModel.getProfile(getActivityView(), new ResponseCallback(getActivityView(), type, AccountRes.class) {
                @Override
                public void onRetry() {
                    if (!isViewAttached()) {
                        return;
                    }
                    loadAccount(type);
                }

                @Override
                public void onSuccess(int code, Object data, String msg) {
                    final AccountRes res = (AccountRes) data;
                    if (!isViewAttached()) return;
                    getActivityView().dismissLoading();
                    // A null reply keeps the previous account, which is still saved and shown
                    // again with the reply message.
                    if (res != null) accountInfo = res;
                    AccountStore.Holder.INSTANCE.saveAccount(accountInfo);
                    view.showAccount(accountInfo, msg);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            getActivityView().dismissLoading();
            getActivityView().showToast(getActivityView().getString(R.string.xn_net_unavailable));
        }
    }

    public void logout(boolean skip) {
        // skip true ends the session locally without calling the logout endpoint.
        if (skip) {
            view.onLogout();
        } else {
            getActivityView().showLoading(getActivityView().getString(R.string.xn_logout_now));
            userModel.logout(getActivityView(), new ResponseCallback(getActivityView(), BaseData.class) {
                @Override
                public void onRetry() {
                    if (!isViewAttached()) {
                        return;
                    }
                    logout(false);
                }

                @Override
                public void onSuccess(int code, Object data, String msg) {
                    if (!isViewAttached()) return;
                    getActivityView().dismissLoading();
                    view.onLogout();
                }
            });
        }
    }

    public void updateProfile(final HashMap<String, String> params, final String type,
                              final boolean loading) {
        // Returns with no request when no view is set.
        if (view == null) {
            return;
        }
        // The avatar upload path passes false, so no new indicator appears, but success still
        // calls dismissLoading.
        if (loading) {
            getActivityView().showLoading(getActivityView().getString(R.string.xn_loading));
        }
        try {
            profileModel.updateProfile(getActivityView(), params, new ResponseCallback(getActivityView(), type, BaseData.class) {
                @Override
                public void onRetry() {
                    if (!isViewAttached()) {
                        return;
                    }
                    updateProfile(params, type, loading);
                }

                @Override
                public void onSuccess(int code, Object data, String msg) {
                    if (!isViewAttached()) return;
                    getActivityView().dismissLoading();
                    // For an avatar update, this copies the uploaded URL into the cached account
                    // before it is shown.
                    accountInfo.avatarUrl = avatarUrl;
                    // Notifies observers of the settings content URI that the account changed.
                    AccountNotifier.notifyAccountChanged(getActivityView(), ProviderUris.settingUri, null);
                    view.showAccount(accountInfo, null);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            getActivityView().dismissLoading();
            getActivityView().showToast(getActivityView().getString(R.string.xn_net_unavailable));
        }
    }

    public List<OptionItem> getMenuItems() {
        // Returns one logout entry with optionType 1, or null when optionsSource is null.
        if (optionsSource != null) {
            Context context = getActivityView();
            List<OptionItem> items = new ArrayList<>();
            OptionItem item = new OptionItem();
            item.optionType = 1;
            item.optionName = context.getString(R.string.xn_logout);
            items.add(item);
            return items;
        }
        return null;
    }

    public final UserCenterActivity getActivityView() {
        // Throws ClassCastException if the view's context is not a UserCenterActivity.
        return (UserCenterActivity) view.getContext();
    }

    // Wi-Fi, cellular, VPN or Ethernet counts as connected.
    private static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager;
        // A null context or a missing connectivity service counts as offline.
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

    /**
     * Receives the result of the avatar PUT. OkHttp calls these methods on a background thread, so
     * toasts go through runOnUiThread. Attachment is checked again inside the runnable because the
     * view can detach before it runs.
     */
    public class PortraitUploadCallback implements Callback {
        @Override
        public void onFailure(Call call, IOException e) {
            Log.e("UploadPortraitPresenter", String.valueOf(e));
            if (!isViewAttached()) return;
            getActivityView().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!isViewAttached()) return;
                    getActivityView().showToast(getActivityView().getString(R.string.xn_upload_img_failed));
                    getActivityView().dismissLoading();
                    view.deleteAvatarFile();
                }
            });
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            // The body is never read. isSuccessful depends only on the status code, which stays
            // available after close.
            response.close();
            if (!isViewAttached()) return;
            // The local avatar file is deleted whether the upload succeeded or not.
            view.deleteAvatarFile();
            // 上传图片成功
            if (response.isSuccessful()) {
                HashMap<String, String> params = new HashMap<>();
                params.put("avatarUrl", avatarUrl);
                // Sends the stored avatarUrl as the new avatar, passing loading false because the
                // indicator from the upload flow is still showing.
                updateProfile(params, "avatar", false);
            } else {  // 上传图片失败
                getActivityView().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getActivityView().showToast(getActivityView().getString(R.string.xn_upload_img_failed));
                    }
                });
            }
        }
    }
}
