/*
 * Manages the linked third-party sign-in accounts shown on the list screen. It loads the linked
 * list from the server, binds or unbinds one provider type, and keeps the local list in step
 * without reloading it. Types 1 and 2 are handled as Facebook and Google. Each call shows loading,
 * bind and unbind outcomes are recorded through AthenaImpl, and success refreshes the view; a
 * retry re-runs the same call only if the view is still attached.
 */
package account.bind.third.mvp;

import app.account.email.AccountUtils;
import app.account.network.NetworkRequester;
import app.account.network.ResponseCallback;
import app.account.request.ProfileApi;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.bind.third.view.TripartiteListActivity;
import com.transsion.xuanniao.account.comm.mvpbase.BaseData;
import com.transsion.xuanniao.account.comm.mvpbase.BasePresenter;
import com.transsion.xuanniao.account.model.data.ThirdBindReq;
import com.transsion.xuanniao.account.model.data.TripartiteListRes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import tech.palm.lib.athena.AthenaImpl;

public class ThirdBindPresenter extends BasePresenter<ThirdBindView> {
    /**
     * Becomes true after any successful bind or unbind and is never reset here.
     */
    public boolean listChanged = false;
    public ProfileApi requestHelper;
    public boolean havePhoneOrEmail;
    public String accountId;
    /**
     * Null until the list loads or a bind succeeds; entries are matched only by thirdType.
     */
    public ArrayList<TripartiteListRes.Tripartite> tripartiteList;

    public ThirdBindPresenter() {
        this.requestHelper = new ProfileApi();
    }

    /**
     * Loads the linked providers with no request body; failures use the base callback handling.
     */
    public void loadTripartiteList() {
        getActivity().showLoading(getActivity().getString(R.string.xn_loading));
        TripartiteListActivity activity = getActivity();
        ResponseCallback callback = new ResponseCallback(getActivity(), TripartiteListRes.class) {
            @Override
            public void onRetry() {
                if (ThirdBindPresenter.this.isViewAttached()) {
                    ThirdBindPresenter.this.loadTripartiteList();
                }
            }

            @Override
            public void onSuccess(int i, Object obj, String str) {
                TripartiteListRes res = (TripartiteListRes) obj;
                if (ThirdBindPresenter.this.isViewAttached()) {
                    ThirdBindPresenter.this.getActivity().dismissLoading();
                    // Replaces the whole local list with the list from the server.
                    ThirdBindPresenter.this.tripartiteList = res.tripartite;
                    ThirdBindPresenter.this.view.refreshThirdList();
                }
            }
        };
        new NetworkRequester(activity).fetch("/app/account/third-list", null, callback);
    }

    /**
     * Links one provider from the request; on success a matching entry is appended locally instead
     * of reloading the list.
     */
    public void bindThird(final ThirdBindReq thirdBindReq) {
        getActivity().showLoading(getActivity().getString(R.string.xn_loading));
        TripartiteListActivity activity = getActivity();
        // The type number is passed to the callback as text, and onSuccess matches its str
        // argument against these same strings.
        ResponseCallback callback = new ResponseCallback(getActivity(), String.valueOf(thirdBindReq.thirdType), BaseData.class) {
            @Override
            public void onRetry() {
                if (ThirdBindPresenter.this.isViewAttached()) {
                    ThirdBindPresenter.this.bindThird(thirdBindReq);
                }
            }

            @Override
            public void onFailure(BaseData baseData, String str) {
                if (ThirdBindPresenter.this.isViewAttached()) {
                    // The first argument is 1 for bind and 0 for unbind, the third is 0 on failure
                    // or 1 on success, and the last carries the error code.
                    AthenaImpl.getInstance(ThirdBindPresenter.this.getActivity()).bingTpResult(1, AccountUtils.getLoginTypeName(thirdBindReq.thirdType), 0, String.valueOf(baseData.code));
                    // Only 400010 dismisses loading here and names the provider, and it names one
                    // only for types 1 and 2; other codes get the base handling.
                    if (baseData.code == 400010) {
                        ThirdBindPresenter.this.getActivity().dismissLoading();
                        if (thirdBindReq.thirdType == 1) {
                            ThirdBindPresenter.this.view.showAlreadyBound("Facebook");
                        } else if (thirdBindReq.thirdType == 2) {
                            ThirdBindPresenter.this.view.showAlreadyBound("Google");
                        }
                    } else {
                        super.onFailure(baseData, str);
                    }
                }
            }

            @Override
            public void onSuccess(int i, Object obj, String str) {
                if (ThirdBindPresenter.this.isViewAttached()) {
                    AthenaImpl.getInstance(ThirdBindPresenter.this.getActivity()).bingTpResult(1, AccountUtils.getLoginTypeName(thirdBindReq.thirdType), 1, "");
                    ThirdBindPresenter.this.getActivity().dismissLoading();
                    ThirdBindPresenter.this.listChanged = true;
                    // A bind that succeeds before the list has loaded starts a new list instead of
                    // failing.
                    if (ThirdBindPresenter.this.tripartiteList == null) {
                        ThirdBindPresenter.this.tripartiteList = new ArrayList<>();
                    }
                    // A str of "1" adds a Facebook entry and any other value adds a Google one;
                    // entries are appended without checking for an existing one.
                    if (String.valueOf(1).equals(str)) {
                        TripartiteListRes.Tripartite tripartite = new TripartiteListRes.Tripartite();
                        tripartite.thirdType = 1;
                        ThirdBindPresenter.this.tripartiteList.add(tripartite);
                    } else {
                        TripartiteListRes.Tripartite tripartite = new TripartiteListRes.Tripartite();
                        tripartite.thirdType = 2;
                        ThirdBindPresenter.this.tripartiteList.add(tripartite);
                    }
                    ThirdBindPresenter.this.view.refreshThirdList();
                }
            }
        };
        new NetworkRequester(activity).fetch("/app/account/third-bind", thirdBindReq, callback);
    }

    /**
     * Unlinks the given provider type and removes its entries from the local list on success.
     */
    public void unbindThird(final int thirdType) {
        getActivity().showLoading(getActivity().getString(R.string.xn_loading));
        TripartiteListActivity activity = getActivity();
        ResponseCallback callback = new ResponseCallback(getActivity(), String.valueOf(thirdType), BaseData.class) {
            @Override
            public void onRetry() {
                if (ThirdBindPresenter.this.isViewAttached()) {
                    ThirdBindPresenter.this.unbindThird(thirdType);
                }
            }

            @Override
            public void onFailure(BaseData baseData, String str) {
                // Failures get the base handling first and are then recorded.
                super.onFailure(baseData, str);
                AthenaImpl.getInstance(ThirdBindPresenter.this.getActivity()).bingTpResult(0, AccountUtils.getLoginTypeName(thirdType), 0, String.valueOf(baseData.code));
            }

            @Override
            public void onSuccess(int code, Object obj, String str) {
                if (ThirdBindPresenter.this.isViewAttached()) {
                    AthenaImpl.getInstance(ThirdBindPresenter.this.getActivity()).bingTpResult(0, AccountUtils.getLoginTypeName(thirdType), 1, "");
                    ThirdBindPresenter.this.getActivity().dismissLoading();
                    ThirdBindPresenter.this.listChanged = true;
                    // Removes every entry whose type text equals str, so a str of "2" drops all
                    // Google entries.
                    if (ThirdBindPresenter.this.tripartiteList != null) {
                        Iterator<TripartiteListRes.Tripartite> it = ThirdBindPresenter.this.tripartiteList.iterator();
                        while (it.hasNext()) {
                            if (String.valueOf((it.next()).thirdType).equals(str)) {
                                it.remove();
                            }
                        }
                    }
                    ThirdBindPresenter.this.view.refreshThirdList();
                }
            }
        };
        // The body is a one-key map, such as {thirdType: 2} for Google.
        HashMap<String, Object> map = new HashMap<>();
        map.put("thirdType", thirdType);
        new NetworkRequester(activity).fetch("/app/account/third-unbind", map, callback);
    }

    /**
     * True when any loaded entry has type 1; a null or empty list gives false.
     */
    public boolean hasFacebookBound() {
        ArrayList<TripartiteListRes.Tripartite> list = this.tripartiteList;
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (1 == this.tripartiteList.get(i).thirdType) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same scan as hasFacebookBound, looking for type 2.
     */
    public boolean hasGoogleBound() {
        ArrayList<TripartiteListRes.Tripartite> list = this.tripartiteList;
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                if (2 == this.tripartiteList.get(i).thirdType) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The view's context must be the list activity, or the cast fails.
     */
    public final TripartiteListActivity getActivity() {
        return (TripartiteListActivity) this.view.getContext();
    }
}
