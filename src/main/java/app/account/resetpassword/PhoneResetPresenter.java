/*
 * Runs the phone step of a password reset: loadCaptcha fetches a captcha and keeps its ticket,
 * sendCode sends the captcha answer with the phone number and keeps the returned ticket, and
 * verifyCode sends that ticket with the typed code. Phone numbers go out as country code, a hyphen
 * and the number. The country code is read from CountryData and cached in a field shared by
 * getCountryCode and getDialCode. Callbacks return early once the view is detached, and a
 * blocked-captcha reply with an end time is saved to preferences and drives a countdown on the
 * view.
 */
package app.account.resetpassword;

import app.account.email.AccountUtils;
import app.account.network.ResponseCallback;
import app.account.popup.CountdownHelper;
import app.account.prefs.AccountPrefs;
import app.account.prefs.PrefsHelper;
import app.account.request.VerificationApi;

import android.text.TextUtils;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.mvpbase.BaseData;
import com.transsion.xuanniao.account.comm.mvpbase.BasePresenter;
import com.transsion.xuanniao.account.model.data.AcquireCodeReq;
import com.transsion.xuanniao.account.model.data.AcquireCodeRes;
import com.transsion.xuanniao.account.model.data.CaptchaRes;
import com.transsion.xuanniao.account.model.data.CountryData;
import com.transsion.xuanniao.account.model.data.VerifyCodeReq;
import com.transsion.xuanniao.account.model.data.VerifyCodeRes;
import com.transsion.xuanniao.account.verify.view.VerifyPhoneActivity;

public class PhoneResetPresenter extends BasePresenter<PhoneVerifyView> {

    /**
     * All three requests go through this one requester, built with the RESET_PASSWORD argument.
     */
    public VerificationApi requester = new VerificationApi("RESET_PASSWORD");
    /**
     * Written by each successful loadCaptcha and read by sendCode; null until a captcha has
     * loaded.
     */
    public String captchaTicket;
    /**
     * Filled from a successful sendCode and sent by verifyCode; null before a code has been
     * requested.
     */
    public String ticket;
    /**
     * Cached country code without a plus sign; while it is null or empty, the next getCountryCode
     * or getDialCode call looks it up again.
     */
    public String countryCode;
    /**
     * Kept so a new countdown can stop the previous one first.
     */
    public CountdownHelper countdownTimer;

    public void loadCaptcha() {
        requester.acquireCaptcha(getActivity(), new ResponseCallback<CaptchaRes>(getActivity(), CaptchaRes.class) {
            @Override
            public void onSuccess(int code, CaptchaRes data, String header) {
                if (!isViewAttached()) {
                    return;
                }
                getActivity().dismissLoading();
                // Each new captcha replaces the ticket, so sendCode always pairs with the latest
                // image.
                captchaTicket = data.getCaptchaTicket();
                view.showCaptcha(AccountUtils.decodeBase64Bitmap(data.getCaptchaBase64()));

            }

            @Override
            public void onFailure(BaseData baseRes, String originResponseJson) {
                if (!isViewAttached()) {
                    return;
                }
                getActivity().dismissLoading();
                // A countdown starts only for this code with errorExtend present; without
                // errorExtend the branch skips both the countdown and the base handling.
                if (baseRes.code == 400407) {
                    if (baseRes.errorExtend != null) {
                        // Remember until when captcha requests are blocked
                        PrefsHelper prefsHelper = AccountPrefs.getInstance(getActivity());
                        long endTime = baseRes.errorExtend.getEndTime();
                        prefsHelper.beginEdit();
                        // Uses the same key as EmailResetPresenter, so both reset flows record the
                        // block end time in one preference.
                        prefsHelper.editor.putLong("key_captcha_limit_reset_pwd", endTime);
                        prefsHelper.flush();
                        startCountdown(baseRes.errorExtend.getEndTime());
                    }

                } else {
                    super.onFailure(baseRes, originResponseJson);
                }
                // Hides the captcha for every failure once the view is attached, whichever branch
                // ran.
                view.hideCaptcha();
            }

            @Override
            public void onRetry() {
                if (!isViewAttached()) {
                    return;
                }
                loadCaptcha();
            }
        });
    }

    public void startCountdown(long endTime) {
        // Example: an end time 45000 ms after now yields a 45000 ms countdown; zero or less
        // returns at once.
        long duration = endTime - System.currentTimeMillis();
        if (duration <= 0) {
            return;
        }
        if (countdownTimer != null) {
            // Stopping the old timer first keeps two timers from updating the view together.
            countdownTimer.stop();
        }
        countdownTimer = new CountdownHelper(new CountdownHelper.CountdownListener() {
            @Override
            public void onTick(long mils) {
                if (!isViewAttached()) {
                    return;
                }
                view.updateCountdown(true, mils);
            }

            @Override
            public void onFinish() {
                if (!isViewAttached()) {
                    return;
                }
                view.updateCountdown(false, 0);
            }
        });
        countdownTimer.durationMillis = duration;
        countdownTimer.start();
    }

    public void sendCode() {
        getActivity().showLoading(getActivity().getString(R.string.xn_loading));

        AcquireCodeReq request = new AcquireCodeReq();
        request.setCaptchaCode(view.getCaptchaCode());
        request.setCaptchaTicket(captchaTicket);
        // Example: country code 44 and phone 7700900123 give 44-7700900123.
        request.setPhone(getCountryCode() + "-" + view.getPhone()); // 格式为 <country-code>-<phone>

        requester.acquireCode(getActivity(), request, new ResponseCallback<AcquireCodeRes>(getActivity(), AcquireCodeRes.class) {
            @Override
            public void onSuccess(int code, AcquireCodeRes data, String header) {
                if (!isViewAttached()) {
                    return;
                }
                getActivity().dismissLoading();
                view.showCodeSent();
                // verifyCode reads this ticket, so a code can be checked only after this success.
                ticket = data.getTicket();
                // Hides the not-exist message a previous 400000 reply may have left visible.
                view.setNotExistVisible(false);
            }

            @Override
            public void onFailure(BaseData baseRes, String originResponseJson) {
                if (!isViewAttached()) {
                    return;
                }
                getActivity().dismissLoading();
                // Day and month limits show their dialog and keep the captcha; every other failure
                // code loads a fresh captcha.
                switch (baseRes.code) {
                    case 400408:
                        view.showDayLimitDialog();
                        break;
                    case 400409:
                        view.showMonthLimitDialog();
                        break;
                    case 400100:
                        view.showCaptchaError();
                        loadCaptcha();
                        break;
                    case 400000:
                        // For 400000 the login state picks the message: showAccountNotExist when
                        // logged in, the inline not-exist message otherwise.
                        if (AccountPrefs.getInstance(getActivity()).isLoggedIn()) {
                            view.showAccountNotExist();
                        } else {
                            view.setNotExistVisible(true);
                        }
                        loadCaptcha();
                        break;
                    default:
                        super.onFailure(baseRes, originResponseJson);
                        loadCaptcha();
                }
            }

            @Override
            public void onRetry() {
                if (!isViewAttached()) {
                    return;
                }
                sendCode();
            }

        });

    }

    public void verifyCode() {
        getActivity().showLoading(getActivity().getString(R.string.xn_loading_verify_account));

        VerifyCodeReq request = new VerifyCodeReq();
        // Built the same way as in sendCode, so with the cached country code both requests carry
        // the same number.
        request.setPhone(getCountryCode() + "-" + view.getPhone()); // 此处必须传入 <countryCode>-<phone>
        request.setTicket(ticket);
        request.setVerificationCode(view.getVerifyCode());

        // Exceptions thrown while the request is being issued dismiss loading and show a
        // network-unavailable toast instead of reaching the caller.
        try {
            requester.verifyCode(getActivity(), request, new ResponseCallback<VerifyCodeRes>(getActivity(), VerifyCodeRes.class) {
                @Override
                public void onSuccess(int code, VerifyCodeRes data, String header) {
                    if (!isViewAttached()) {
                        return;
                    }
                    view.onVerifySuccess();

                }

                @Override
                public void onFailure(BaseData baseRes, String originResponseJson) {
                    if (!isViewAttached()) {
                        return;
                    }
                    getActivity().dismissLoading();
                    // A 400100 reply shows a code error and leaves the ticket in place for another
                    // attempt; other codes go to the base handling.
                    switch (baseRes.code) {
                        case 400100:
                            view.showCodeError();
                            break;

                        default:
                            super.onFailure(baseRes, originResponseJson);

                    }
                }

                @Override
                public void onRetry() {
                    if (!isViewAttached()) {
                        return;
                    }
                    verifyCode();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            getActivity().dismissLoading();
            getActivity().showToast(getActivity().getString(R.string.xn_net_unavailable));
        }
    }

    /**
     * Looks the code up only while the cached value is null or empty, so a lookup that returns
     * empty is repeated on every call.
     */
    public String getCountryCode() {
        if (TextUtils.isEmpty(countryCode)) {
            countryCode = CountryData.getCountryCode(view.getContext());
        }
        return countryCode;
    }

    /**
     * Shares the cache with getCountryCode; a null or empty code is returned unchanged, otherwise
     * a plus sign is prefixed, so 44 becomes +44.
     */
    public String getDialCode() {
        if (TextUtils.isEmpty(countryCode)) {
            countryCode = CountryData.getCountryCode(view.getContext());
        }
        if (TextUtils.isEmpty(countryCode)) {
            return countryCode;
        }
        return "+" + countryCode;
    }

    /**
     * The view's context must be a VerifyPhoneActivity, or this cast throws ClassCastException;
     * loading, toasts and string lookups all go through it.
     */
    public final VerifyPhoneActivity getActivity() {
        return (VerifyPhoneActivity) view.getContext();
    }
}
