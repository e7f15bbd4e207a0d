/*
 * Checks the user's current password with the server and runs a lock countdown when the server
 * refuses further attempts. verifyPassword encrypts the typed password with Key.PUBLIC_KEY and
 * hands it to PasswordApi with an inline callback. On a lock response the end time is saved to
 * preferences and passed to startLockCountdown. That method's CountdownHelper reports the
 * remaining time to the view until it runs out. Only one timer is kept in lockTimer, and starting
 * a new countdown stops the old one.
 */
package app.account.password.presenter;

import app.account.request.PasswordApi;
import app.account.email.AccountUtils;
import app.account.network.ResponseCallback;
import app.account.popup.CountdownHelper;
import app.account.prefs.AccountPrefs;
import app.account.prefs.PrefsHelper;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.mvpbase.BaseData;
import com.transsion.xuanniao.account.comm.mvpbase.BasePresenter;
import com.transsion.xuanniao.account.model.data.Key;
import com.transsion.xuanniao.account.pwd.view.VerifyPwdActivity;

import tech.palm.lib.athena.AthenaImpl;

public class VerifyPwdPresenter extends BasePresenter<VerifyPwdView> {

    public PasswordApi requestHelper = new PasswordApi();
    public String title;
    public String account;
    /**
     * Kept so a later lock can stop the previous countdown; null until the first lock.
     */
    public CountdownHelper lockTimer;

    public final VerifyPwdActivity getVerifyPwdActivity() {
        return (VerifyPwdActivity) view.getContext();
    }

    public void verifyPassword() {
        try {
            getVerifyPwdActivity().showLoading(getVerifyPwdActivity().getString(R.string.xn_loading));
            String publicKey = Key.PUBLIC_KEY;
            String password = AccountUtils.rsaEncrypt(view.getPassword(), publicKey);
            requestHelper.verifyPassword(getVerifyPwdActivity(), password,

                    new ResponseCallback(getVerifyPwdActivity(), BaseData.class) {

                        @Override
                        public void onRetry() {
                            // A retry repeats the whole call, reading and encrypting the password
                            // again.
                            if (!isViewAttached()) {
                                return;
                            }
                            verifyPassword();
                        }

                        @Override
                        public void onFailure(BaseData d, String m) {
                            if (!isViewAttached()) {
                                return;
                            }
                            // While the view is attached, every failure is reported as 0 plus the
                            // code, and loading is cleared before the code is examined.
                            AthenaImpl.getInstance(getVerifyPwdActivity()).verifyPasswordResult(0, String.valueOf(d.code));
                            getVerifyPwdActivity().dismissLoading();
                            if (d.code == 400003) {

                                view.onPasswordWrong();
                            } else if (d.code == 400411) {
                                // Without errorExtend, a 400411 response ends here with no message
                                // and no countdown.
                                if (d.errorExtend != null) {
                                    // 保存验证密码的锁定截止时间
                                    PrefsHelper prefs = AccountPrefs.getInstance(getVerifyPwdActivity());
                                    long endTime = d.errorExtend.getEndTime();
                                    prefs.beginEdit();
                                    // The end time is saved as an absolute time under
                                    // "key_verify_pwd_limit" before the countdown starts, so the
                                    // limit outlives this presenter.
                                    prefs.editor.putLong("key_verify_pwd_limit", endTime);
                                    prefs.flush();
                                    startLockCountdown(d.errorExtend.getEndTime().longValue());
                                }
                            } else {
                                // Codes other than 400003 and 400411 go to the default
                                // ResponseCallback handling.
                                super.onFailure(d, m);
                            }
                        }

                        @Override
                        public void onSuccess(int statusCode, Object d, String m) {
                            // A response that arrives after the view is detached is dropped
                            // without a report.
                            if (isViewAttached()) {

                                AthenaImpl.getInstance(getVerifyPwdActivity()).verifyPasswordResult(1, "");

                                getVerifyPwdActivity().dismissLoading();
                                view.onSuccess();
                            }
                        }
                    });
        } catch (Exception e) {
            // Exceptions before the request is sent, such as encryption failing, clear loading and
            // show the network-unavailable message.
            e.printStackTrace();
            getVerifyPwdActivity().dismissLoading();
            getVerifyPwdActivity().showToast(getVerifyPwdActivity().getString(R.string.xn_net_unavailable));
        }
    }

    /**
     * Turns an absolute end time into a remaining duration. Example: an endTime 90000 ms after now
     * gives a diff of 90000, so the view gets ticks with lock true and the shrinking remainder,
     * then lock false with 0. An end time at or before now starts no timer, and the view gets no
     * callback.
     */
    public void startLockCountdown(long endTime) {
        long diff = endTime - System.currentTimeMillis();
        if (diff > 0) {
            if (lockTimer != null) {
                lockTimer.stop();
            }
            lockTimer = new CountdownHelper(new CountdownHelper.CountdownListener() {

                @Override
                public void onFinish() {
                    if (!isViewAttached()) {
                        return;
                    }
                    view.onLockStateChanged(false, 0L);
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    if (!isViewAttached()) {
                        return;
                    }
                    view.onLockStateChanged(true, millisUntilFinished);
                }
            });
            // The timer is given the remaining time computed above, not the absolute end time.
            lockTimer.durationMillis = diff;
            lockTimer.start();
        }
    }
}
