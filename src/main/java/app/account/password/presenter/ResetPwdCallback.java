/*
 * Handles the response to a password reset for SetPwdPresenter. It works like NewPwdCallback but
 * reports only the reset outcome and ignores the change-mode flag. Handlers do nothing once the
 * view is detached.
 */
package app.account.password.presenter;

import android.content.Context;

import app.account.network.ResponseCallback;

import com.transsion.xuanniao.account.comm.mvpbase.BaseData;

import tech.palm.lib.athena.AthenaImpl;

public class ResetPwdCallback extends ResponseCallback {
    public final SetPwdPresenter presenter;

    public ResetPwdCallback(SetPwdPresenter presenter, Context context, Class clazz) {
        super(context, clazz);
        this.presenter = presenter;
    }

    @Override
    public void onRetry() {
        if (!presenter.isViewAttached()) {
            return;
        }
        // Resubmitting goes back through submitPassword, which picks the reset or new-password
        // path again from isResetMode.
        presenter.submitPassword();
    }

    @Override
    public void onFailure(BaseData d, String m) {
        if (!presenter.isViewAttached()) {
            return;
        }

        // The failure is reported as 0 plus the server code as text before the code is examined.
        if (presenter.isResetMode) {
            AthenaImpl.getInstance(presenter.getSetPwdActivity()).resetFinish(0, String.valueOf(d.code));
        }
        // Code 400009 is answered here with onAccountNotFound; other codes fall to
        // ResponseCallback.onFailure.
        if (d.code == 400009) {
            presenter.getSetPwdActivity().dismissLoading();
            presenter.view.onAccountNotFound();
        } else {
            super.onFailure(d, m);
        }
    }

    @Override
    public void onSuccess(int statusCode, Object dataWrapper, String message) {
        if (presenter.isViewAttached()) {

            presenter.getSetPwdActivity().dismissLoading();
            presenter.view.onPasswordSet();
            if (presenter.isResetMode) {
                AthenaImpl.getInstance(presenter.getSetPwdActivity()).resetFinish(1, "");
            }
        }
    }
}
