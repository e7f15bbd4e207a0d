/*
 * Network callback for updating an existing emergency contact. On success with an attached view it
 * closes loading and notifies the view, and a retry resubmits through the presenter. Failures get
 * only the base handling.
 */
package app.contact.bind.presenter;

import android.content.Context;

import app.account.network.ResponseCallback;

public class UpdateContactCallback extends ResponseCallback {
    public final ContactPresenter presenter;

    public UpdateContactCallback(ContactPresenter presenter, Context context, Class clazz) {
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
    public void onSuccess(int code, Object data, String message) {
        if (presenter.isViewAttached()) {
            presenter.getActivity().dismissLoading();
            presenter.view.onSuccess();
        }
    }
}
