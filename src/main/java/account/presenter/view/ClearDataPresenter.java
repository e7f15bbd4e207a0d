/*
 * Runs the logout on the clear data screen. logout shows a loading indicator and calls LogoutApi
 * with an anonymous ResponseCallback; on success that callback records the result and tells the
 * view. The activity is always read from the attached view's context, so each callback checks
 * isViewAttached before using it, and onRetry simply starts logout again.
 */
package account.presenter.view;

import app.account.network.ResponseCallback;
import app.account.request.LogoutApi;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.center.view.ClearDataActivity;
import com.transsion.xuanniao.account.comm.mvpbase.BaseData;
import com.transsion.xuanniao.account.comm.mvpbase.BasePresenter;
import com.transsion.xuanniao.account.model.data.AccountRes;
import com.transsion.xuanniao.account.model.data.CloudItem;

import java.util.ArrayList;

import tech.palm.lib.athena.AthenaImpl;

public class ClearDataPresenter extends BasePresenter<ClearDataView> {
    public LogoutApi api = new LogoutApi();

    public AccountRes accountRes;

    public ArrayList<CloudItem> cloudItems;

    public boolean loginTimeout = false;

    public void logout() {
        if (!isViewAttached()) return;
        getClearDataActivity()
                .showLoading(getClearDataActivity().getString(R.string.xn_loading));
        // Logs the process and thread ids under a fixed tag so this call can be matched with the
        // log line written in onSuccess.
        android.util.Log.d("com.palm.id.log",
                "logout Pid:" + android.os.Process.myPid() + "Tid:" + android.os.Process.myTid());
        api.logout(getClearDataActivity(), new ResponseCallback(getClearDataActivity(), BaseData.class) {
            @Override
            public void onRetry() {
                if (!isViewAttached()) return;
                logout();
            }

            @Override
            public void onFailure(BaseData baseData, String message) {
                // The base handler runs first, even when the view is gone; the analytics event
                // with flag 0 and the server code is sent only after it and only while attached.
                super.onFailure(baseData, message);
                if (!isViewAttached()) return;
                if (getClearDataActivity() != null) {
                    AthenaImpl.getInstance(getClearDataActivity())
                            .logoutResult(0, String.valueOf(baseData.code));
                }
            }

            @Override
            public void onSuccess(int code, Object result, String message) {
                if (!isViewAttached()) return;
                android.util.Log.d("com.palm.id.log",
                        "onSuccess Pid:" + android.os.Process.myPid() + "Tid:"
                                + android.os.Process.myTid());
                if (getClearDataActivity() != null) {
                    // Success is logged with flag 1 and an empty reason. The loading indicator is
                    // closed here because the view only receives onLogoutSuccess.
                    AthenaImpl.getInstance(getClearDataActivity())
                            .logoutResult(1, "");
                    getClearDataActivity().dismissLoading();
                }
                if (view != null) {
                    view.onLogoutSuccess();
                }
            }
        });
    }

    /**
     * Returns null instead of casting when no view is set; otherwise it assumes the view's context
     * is a ClearDataActivity.
     */
    public final ClearDataActivity getClearDataActivity() {
        if (view != null)
            return (ClearDataActivity) view.getContext();
        else
            return null;
    }
}
