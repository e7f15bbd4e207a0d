/*
 * Network callback for the address update request sent by EditAddressPresenter.updateAddress. Each
 * handler first returns early if the presenter's view is detached, then logs the result through
 * AthenaImpl. On success it closes the loading indicator and tells the view. A retry sends the
 * same update again.
 */
package account.presenter.view;

import android.content.Context;

import app.account.network.ResponseCallback;

import com.transsion.xuanniao.account.comm.mvpbase.BaseData;

import tech.palm.lib.athena.AthenaImpl;

public class AddressSaveCallback extends ResponseCallback {
    public final EditAddressPresenter presenter;

    public AddressSaveCallback(EditAddressPresenter presenter, Context context, Class baseRes) {
        super(context, baseRes);
        this.presenter = presenter;
    }

    @Override
    public void onRetry() {
        if (!this.presenter.isViewAttached()) return;
        this.presenter.updateAddress();
    }

    @Override
    public void onFailure(BaseData baseRes, String message) {
        if (!this.presenter.isViewAttached()) return;
        AthenaImpl.getInstance(this.presenter.getEditAddressActivity())
                .modifyAddresResult(0, String.valueOf(baseRes.code));
        super.onFailure(baseRes, message);
    }

    @Override
    public void onSuccess(int code, Object result, String desc) {
        if (!this.presenter.isViewAttached()) return;
        AthenaImpl.getInstance(this.presenter.getEditAddressActivity())
                .modifyAddresResult(1, null);
        this.presenter.getEditAddressActivity().dismissLoading();
        this.presenter.view.onSuccess();
    }
}
