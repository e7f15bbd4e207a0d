/*
 * Binds an email to the account in three steps. requestCaptcha fetches a captcha image and keeps
 * its ticket. requestCode sends the typed captcha code, that ticket and the email to get a
 * verification code. submit sends the email with the verification code to bind it. captchaTicket
 * carries state between the first two calls, so a captcha should be fetched before requestCode.
 * Server error codes pick specific view reactions, and a captcha rate limit stores its end time
 * and starts a countdown.
 */
package app.email.bind.presenter;

import app.account.network.ResponseCallback;
import app.account.prefs.AccountPrefs;
import app.account.prefs.PrefsHelper;
import app.account.popup.CountdownHelper;
import app.account.email.AccountUtils;
import app.account.request.ProfileApi;
import app.account.request.VerificationApi;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.bind.email.view.BindingEmailActivity;
import com.transsion.xuanniao.account.comm.mvpbase.BaseData;
import com.transsion.xuanniao.account.comm.mvpbase.BasePresenter;
import com.transsion.xuanniao.account.model.data.AcquireCodeReq;
import com.transsion.xuanniao.account.model.data.AcquireCodeRes;
import com.transsion.xuanniao.account.model.data.BindReq;
import com.transsion.xuanniao.account.model.data.CaptchaRes;
import com.transsion.xuanniao.account.model.data.EncryptRes;

public class EmailBindPresenter extends BasePresenter<EmailBindView> {
    public ProfileApi bindApi;
    public VerificationApi codeApi;
    /**
     * At most one countdown runs, because startCountdown stops the previous one before replacing
     * it.
     */
    public CountdownHelper countdownTimer;
    /**
     * Set by each successful requestCaptcha and sent with the next requestCode; null until the
     * first captcha arrives.
     */
    public String captchaTicket;

    public EmailBindPresenter() {
        bindApi = new ProfileApi();
        codeApi = new VerificationApi("BIND");
    }

    public void submit() {
        getActivity().showLoading(getActivity().getString(R.string.xn_loading));
        BindReq requestBody = new BindReq();
        requestBody.setEmail(view.getEmail());
        requestBody.setVerificationCode(view.getVerificationCode());
        // The catch only covers exceptions thrown while starting the request; server errors arrive
        // in onFailure instead.
        try {
            bindApi.bindPhoneEmail(getActivity(), requestBody
                    , new ResponseCallback(getActivity(), EncryptRes.class) {
                        @Override
                        public void onRetry() {
                            if (!isViewAttached()) {
                                return;
                            }
                            submit();
                        }

                        @Override
                        public void onFailure(BaseData response, String errMsg) {
                            // Unlike the captcha and code failure handlers, this one does nothing
                            // once the view is detached.
                            if (!isViewAttached()) {
                                return;
                            }
                            getActivity().dismissLoading();
                            if (response.code == 400100) {
                                view.showCodeError();
                            } else if (response.code == 400001) {
                                view.showAlreadyBound();
                            } else {
                                super.onFailure(response, errMsg);
                            }
                        }

                        @Override
                        public void onSuccess(int code, Object data, String message) {
                            if (isViewAttached()) {
                                getActivity().dismissLoading();
                                view.onSuccess();
                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            getActivity().dismissLoading();
            getActivity().showToast(getActivity().getString(R.string.xn_net_unavailable));
        }
    }

    public void requestCaptcha() {
        // This does not show loading itself but dismisses it on both outcomes, which also closes
        // the dialog left open when requestCode's failure path calls it.
        codeApi.acquireCaptcha(getActivity(), new ResponseCallback(getActivity(), CaptchaRes.class) {
            @Override
            public void onRetry() {
                if (!isViewAttached()) {
                    return;
                }
                requestCaptcha();
            }

            @Override
            public void onSuccess(int code, Object data, String message) {
                CaptchaRes response = (CaptchaRes) data;
                if (isViewAttached()) {
                    getActivity().dismissLoading();
                    // Each new captcha replaces the ticket, so only the latest one is sent with
                    // requestCode.
                    captchaTicket = response.getCaptchaTicket();
                    view.showCaptcha(AccountUtils.decodeBase64Bitmap(response.getCaptchaBase64()));
                }
            }

            @Override
            public void onFailure(BaseData response, String errMsg) {
                // Runs even when the view is detached, unlike onSuccess.
                getActivity().dismissLoading();
                if (response.code == 400407) {
                    // Without errorExtend, a 400407 stores nothing and starts no countdown; only
                    // the refresh below follows.
                    if (response.errorExtend != null) {
                        // Remember when the captcha limit ends, then count down to it
                        PrefsHelper pm = AccountPrefs.getInstance(getActivity());
                        long endTime = response.errorExtend.getEndTime();
                        pm.beginEdit();
                        pm.editor.putLong("key_captcha_limit_bind", endTime);
                        pm.flush();
                        // Example: an end time 60,000 ms from now gives a 60-second countdown.
                        startCountdown(response.errorExtend.getEndTime());
                    }
                } else {
                    super.onFailure(response, errMsg);
                }
                // The captcha is refreshed after every failure, including the limited case.
                view.refreshCaptcha();
            }
        });
    }

    public void startCountdown(long endTimeMS) {
        // Example: endTimeMS of now plus 30,000 gives left of 30,000; an end time already past
        // gives left of 0 or less, so no new countdown starts and any running one continues.
        long left = endTimeMS - System.currentTimeMillis();
        if (left > 0) {
            if (countdownTimer != null) {
                countdownTimer.stop();
            }
            countdownTimer = new CountdownHelper(new CountdownHelper.CountdownListener() {
                @Override
                public void onTick(long millionsUntilFinished) {
                    view.updateCountdown(true, millionsUntilFinished);
                }

                @Override
                public void onFinish() {
                    view.updateCountdown(false, 0);
                }
            });
            // Set before start so the helper counts down from the remaining time rather than its
            // own default.
            countdownTimer.durationMillis = left;
            countdownTimer.start();
        }
    }

    public void requestCode() {
        getActivity().showLoading(getActivity().getString(R.string.xn_loading));

        AcquireCodeReq requestBody = new AcquireCodeReq();
        requestBody.setCaptchaCode(view.getCaptchaCode());
        // Sends whatever ticket the last captcha produced, or null if no captcha has been fetched.
        requestBody.setCaptchaTicket(captchaTicket);
        requestBody.setEmail(view.getEmail());

        codeApi.acquireCode(getActivity(), requestBody, new ResponseCallback(getActivity(), AcquireCodeRes.class) {
            @Override
            public void onRetry() {
                if (!isViewAttached()) {
                    return;
                }
                requestCode();
            }

            @Override
            public void onSuccess(int code, Object data, String message) {
                // No attachment check here, unlike submit's success handler.
                getActivity().dismissLoading();
                view.onCodeSent();
            }

            @Override
            public void onFailure(BaseData response, String errMsg) {
                getActivity().dismissLoading();
                // 400408 shows the daily limit dialog and 400409 the per-code limit. 400100 marks
                // the ticket invalid and fetches a new captcha, so a fresh ticket is available.
                // 400001 reports the email as already bound. Any other code gets base handling
                // plus a new captcha.
                if (response.code == 400408) {
                    view.showDayLimitDialog();
                } else if (response.code == 400409) {
                    view.onCodeLimitReached();
                } else if (response.code == 400100) {
                    view.onTicketInvalid();
                    requestCaptcha();
                } else if (response.code == 400001) {
                    view.showAlreadyBound();
                } else {
                    super.onFailure(response, errMsg);
                    requestCaptcha();
                }
            }
        });
    }

    public BindingEmailActivity getActivity() {
        // The cast requires the view's activity to be a BindingEmailActivity, or it throws
        // ClassCastException.
        return (BindingEmailActivity) view.getActivity();
    }

}
