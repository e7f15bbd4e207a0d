/*
 * Drives the phone binding flow for its activity. A captcha is fetched and its ticket kept; the
 * typed captcha, that ticket and the phone number then request a verification code, and the phone
 * plus that code perform the bind. Each request reports back through the view, and a retry re-runs
 * the same method only while the view is attached. A captcha failure that carries an end time
 * stores it in preferences and drives a single countdown timer that reports its ticks to the view.
 */
package account.bind.phone.presenter;

import android.text.TextUtils;

import app.account.email.AccountUtils;
import app.account.network.ResponseCallback;
import app.account.popup.CountdownHelper;
import app.account.prefs.AccountPrefs;
import app.account.prefs.PrefsHelper;
import app.account.request.ProfileApi;
import app.account.request.VerificationApi;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.bind.phone.view.BindingPhoneActivity;
import com.transsion.xuanniao.account.comm.mvpbase.BaseData;
import com.transsion.xuanniao.account.comm.mvpbase.BasePresenter;
import com.transsion.xuanniao.account.model.data.AcquireCodeReq;
import com.transsion.xuanniao.account.model.data.AcquireCodeRes;
import com.transsion.xuanniao.account.model.data.BindReq;
import com.transsion.xuanniao.account.model.data.CaptchaRes;
import com.transsion.xuanniao.account.model.data.CountryData;
import com.transsion.xuanniao.account.model.data.EncryptRes;

public class BindPhonePresenter extends BasePresenter<BindPhoneView> {
    /**
     * Set by each successful captcha fetch and sent with the next code request; it is null until
     * the first captcha arrives.
     */
    public String captchaTicket;
    public String countryCode;
    /**
     * At most one timer runs through startCountdown, because it stops the previous timer before
     * replacing it.
     */
    public CountdownHelper countdownTimer;
    public ProfileApi requestHelper;
    public VerificationApi verificationApi;

    public BindPhonePresenter() {
        this.requestHelper = new ProfileApi();
        this.verificationApi = new VerificationApi("BIND");
    }

    /**
     * Requests an SMS code for the typed phone number, sending the typed captcha answer together
     * with the stored ticket.
     */
    public void acquireCode() {
        getActivity().showLoading(getActivity().getString(R.string.xn_loading));
        AcquireCodeReq req = new AcquireCodeReq();
        req.setCaptchaCode(this.view.getCaptchaCode());
        req.setCaptchaTicket(this.captchaTicket);
        req.setPhone(this.view.getPhone());
        this.verificationApi.acquireCode(getActivity(), req, new ResponseCallback(getActivity(), AcquireCodeRes.class) {
            @Override
            public void onRetry() {
                if (BindPhonePresenter.this.isViewAttached()) {
                    BindPhonePresenter.this.acquireCode();
                }
            }

            @Override
            public void onFailure(BaseData data, String str) {
                BindPhonePresenter.this.getActivity().dismissLoading();
                // Day and month limits each get their own dialog; 400100 reports a wrong captcha
                // and loads a new one, and 400001 reports the number as already bound.
                if (data.code == 400408) {
                    BindPhonePresenter.this.view.showDayLimitDialog();
                } else if (data.code == 400409) {
                    BindPhonePresenter.this.view.showMonthLimitDialog();
                } else if (data.code == 400100) {
                    BindPhonePresenter.this.view.showCaptchaError();
                    BindPhonePresenter.this.requestCaptcha();
                } else if (data.code == 400001) {
                    BindPhonePresenter.this.view.showAlreadyBound();
                } else {
                    // Any other code gets the base handling and still loads a new captcha, so the
                    // user can retry with a new ticket.
                    super.onFailure(data, str);
                    BindPhonePresenter.this.requestCaptcha();
                }
            }

            @Override
            public void onSuccess(int i, Object obj, String str) {
                if (BindPhonePresenter.this.isViewAttached()) {
                    BindPhonePresenter.this.getActivity().dismissLoading();
                    BindPhonePresenter.this.view.onCodeSent();
                }
            }
        });
    }

    /**
     * Binds the typed phone number using the verification code the user entered; success and
     * errors reach the view only while it is attached.
     */
    public void bind() {
        getActivity().showLoading(getActivity().getString(R.string.xn_loading));
        BindReq req = new BindReq();
        req.setPhone(this.view.getPhone());
        req.setVerificationCode(this.view.getVerificationCode());
        // An exception thrown while starting the request ends the loading and shows the
        // network-unavailable toast instead of a callback.
        try {
            this.requestHelper.bindPhoneEmail(getActivity(), req, new ResponseCallback(getActivity(), EncryptRes.class) {
                @Override
                public void onRetry() {
                    if (BindPhonePresenter.this.isViewAttached()) {
                        BindPhonePresenter.this.bind();
                    }
                }

                @Override
                public void onFailure(BaseData data, String str) {
                    if (BindPhonePresenter.this.isViewAttached()) {
                        BindPhonePresenter.this.getActivity().dismissLoading();
                        // Here 400100 means the verification code was wrong, unlike in
                        // acquireCode, where the same code points at the captcha.
                        if (data.code == 400100) {
                            BindPhonePresenter.this.view.showCodeError();
                        } else if (data.code == 400001) {
                            BindPhonePresenter.this.view.showAlreadyBound();
                        } else {
                            super.onFailure(data, str);
                        }
                    }
                }

                @Override
                public void onSuccess(int i, Object obj, String str) {
                    if (BindPhonePresenter.this.isViewAttached()) {
                        BindPhonePresenter.this.getActivity().dismissLoading();
                        BindPhonePresenter.this.view.onSuccess();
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
     * Fetches a new captcha image and ticket; both outcomes dismiss the loading indicator, which
     * the click listeners show beforehand.
     */
    public void requestCaptcha() {
        this.verificationApi.acquireCaptcha(getActivity(), new ResponseCallback(getActivity(), CaptchaRes.class) {
            @Override
            public void onRetry() {
                if (BindPhonePresenter.this.isViewAttached()) {
                    BindPhonePresenter.this.requestCaptcha();
                }
            }

            @Override
            public void onFailure(BaseData data, String str) {
                if (BindPhonePresenter.this.isViewAttached()) {
                    BindPhonePresenter.this.getActivity().dismissLoading();
                    // A 400407 failure carries an end time in errorExtend, which is saved under
                    // "key_captcha_limit_bind" and counted down; without errorExtend nothing is
                    // saved or started.
                    if (data.code == 400407) {
                        if (data.errorExtend != null) {
                            PrefsHelper prefs = AccountPrefs.getInstance(BindPhonePresenter.this.getActivity());
                            long endTime = data.errorExtend.getEndTime();
                            prefs.beginEdit();
                            prefs.editor.putLong("key_captcha_limit_bind", endTime);
                            prefs.flush();
                            BindPhonePresenter.this.startCountdown(data.errorExtend.getEndTime().longValue());
                        }
                    } else {
                        super.onFailure(data, str);
                    }
                    // Every failure handled while attached hides the captcha, including the 400407
                    // case.
                    BindPhonePresenter.this.view.hideCaptcha();
                }
            }

            @Override
            public void onSuccess(int i, Object obj, String str) {
                CaptchaRes res = (CaptchaRes) obj;
                if (BindPhonePresenter.this.isViewAttached()) {
                    BindPhonePresenter.this.getActivity().dismissLoading();
                    BindPhonePresenter.this.captchaTicket = res.getCaptchaTicket();
                    // The captcha arrives as Base64 text and is decoded to a bitmap for display.
                    BindPhonePresenter.this.view.showCaptchaImage(AccountUtils.decodeBase64Bitmap(res.getCaptchaBase64()));
                }
            }
        });
    }

    /**
     * Counts down to an absolute end time in milliseconds. An end time 60000 ms from now gives a
     * diff of 60000; an end time already passed gives 0 or less, and then any running timer is
     * left untouched.
     */
    public void startCountdown(long endTime) {
        long diff = endTime - System.currentTimeMillis();
        if (diff > 0) {
            CountdownHelper countdownHelper = this.countdownTimer;
            if (countdownHelper != null) {
                countdownHelper.stop();
            }
            CountdownHelper helper = new CountdownHelper(new CountdownHelper.CountdownListener() {
                @Override
                public void onFinish() {
                    BindPhonePresenter.this.view.setCountdown(false, 0L);
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    BindPhonePresenter.this.view.setCountdown(true, millisUntilFinished);
                }
            });
            this.countdownTimer = helper;
            // The duration must be set before start, since the helper is built with only a
            // listener.
            helper.durationMillis = diff;
            this.countdownTimer.start();
        }
    }

    public final BindingPhoneActivity getActivity() {
        return (BindingPhoneActivity) this.view.getContext();
    }

    /**
     * Prefixes the code with a plus, so "86" becomes "+86".
     */
    public String getDisplayCountryCode() {
        return "+" + getCountryCode();
    }

    /**
     * Fills the code from CountryData on first use, or whenever it is null or empty, then returns
     * the cached value.
     */
    public String getCountryCode() {
        if (TextUtils.isEmpty(this.countryCode)) {
            this.countryCode = CountryData.getCountryCode(this.view.getContext());
        }
        return this.countryCode;
    }
}
