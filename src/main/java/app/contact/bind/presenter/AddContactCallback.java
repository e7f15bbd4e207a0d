/*
 * Network callback for creating an emergency contact. It reports success or failure to analytics,
 * and on success closes the loading dialog and notifies the view. A retry reruns the presenter's
 * whole submit while the view is still attached.
 */
package app.contact.bind.presenter;

import android.content.Context;

import app.account.network.ResponseCallback;

import com.transsion.xuanniao.account.comm.mvpbase.BaseData;

import tech.palm.lib.athena.AthenaImpl;

public class AddContactCallback extends ResponseCallback{
    public final ContactPresenter presenter;

    public AddContactCallback(ContactPresenter presenter, Context context, Class clazz) {
        super(context, clazz);
        this.presenter = presenter;
    }

    @Override
    public void onRetry() {
        if (!presenter.isViewAttached()) {
            return;
        }
        presenter.submit();
    }

    @Override
    public void onFailure(BaseData response, String errMsg) {
        super.onFailure(response, errMsg);
        // Logs result 0 with the server code as a failed add, after the base failure handling has
        // run.
        AthenaImpl.getInstance(presenter.getActivity()).addEmergencyResult(0, String.valueOf(response.code));
    }

    @Override
    public void onSuccess(int code, Object data, String message) {
        // When the view is detached, nothing runs, including the analytics event.
        if (presenter.isViewAttached()){
            AthenaImpl.getInstance(presenter.getActivity()).addEmergencyResult(1, "");
            presenter.getActivity().dismissLoading();
            presenter.view.onSuccess();
        }
    }
}
