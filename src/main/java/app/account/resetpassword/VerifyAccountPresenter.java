/*
 * Drives account verification by a code sent to a phone or email, gated by an image captcha.
 * loadCaptcha fetches an image and its captchaTicket, requestCode sends the typed captcha with
 * that ticket and stores the returned ticket, and verifyCode sends that ticket with the typed
 * code, so the three are meant to run in that order. Every callback returns early once the view is
 * detached. A limit end time reported by the server is persisted and turned into a countdown shown
 * on the view.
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
import com.transsion.xuanniao.account.verify.view.VerifyAccountActivity;

public class VerifyAccountPresenter extends BasePresenter<VerifyAccountView> {

    /**
     * Cached by getCountryCode and getFormattedCountryCode, and fetched again whenever it is still
     * empty.
     */
    public String countryCode;
    /**
     * Replaced by each successful loadCaptcha, so the captcha text that requestCode sends has to
     * match the most recently shown image.
     */
    public String captchaTicket;
    /**
     * At most one countdown is held here, because startCountdown stops the previous one before
     * replacing it.
     */
    public CountdownHelper countdown;
    public VerificationApi verificationApi = new VerificationApi("VERIFY");
    /**
     * Set only when requestCode succeeds; verifyCode sends whatever is held here, so a code has to
     * be requested first.
     */
    public String ticket;

    public VerifyAccountPresenter() {
    }

    public void loadCaptcha() {
        verificationApi.acquireCaptcha(getActivity(), new ResponseCallback(getActivity(), CaptchaRes.class) {
            @Override
            public void onRetry() {
                if (!isViewAttached()) {
                    return;
                }

                loadCaptcha();
            }

            @Override
            public void onFailure(BaseData errorData, String errorMsg) {
                if (!isViewAttached()) {
                    return;
                }

                getActivity().dismissLoading();

                if (errorData.code == 400407) {
                    // 验证码请求受限，保存限制结束时间并开始倒计时
                    if (errorData.errorExtend != null) {
                        PrefsHelper sp = AccountPrefs.getInstance(getActivity());
                        long endTime = errorData.errorExtend.getEndTime();
                        sp.beginEdit();
                        sp.editor.putLong("key_captcha_limit_verify", endTime);
                        sp.flush();

                        startCountdown(errorData.errorExtend.getEndTime());
                    }
                } else {
                    super.onFailure(errorData, errorMsg);
                }

                // Runs for every failure, including a limit reply without errorExtend, which saves
                // no end time and starts no countdown.
                view.hideCaptcha();
            }

            @Override
            public void onSuccess(int code, Object object, String msg) {
                CaptchaRes captchaRes = (CaptchaRes) object;
                if (!isViewAttached()) {
                    return;
                }

                getActivity().dismissLoading();
                captchaTicket = captchaRes.getCaptchaTicket();
                // The captcha arrives as a Base64 string and is decoded to a Bitmap before the
                // view shows it.
                view.showCaptcha(AccountUtils.decodeBase64Bitmap(captchaRes.getCaptchaBase64()));
            }
        });
    }

    /**
     * future is an absolute epoch time in milliseconds; with now at 1000 and future at 61000 the
     * countdown runs for 60000 ms. A future at or before now returns without touching any running
     * countdown.
     */
    public void startCountdown(long future) {
        long millisInFuture = future - System.currentTimeMillis();
        if (millisInFuture <= 0) {
            return;
        }

        if (countdown != null) {
            countdown.stop();
        }

        countdown = new CountdownHelper(new CountdownHelper.CountdownListener() {
            @Override
            public void onTick(long tick) {
                if (!isViewAttached()) {
                    return;
                }

                // While the countdown runs the view is marked limited, with the remaining time
                // from each tick; onFinish clears the limit with zero.
                view.updateCountdown(true, tick);
            }

            @Override
            public void onFinish() {
                if (!isViewAttached()) {
                    return;
                }

                view.updateCountdown(false, 0);
            }
        });
        countdown.durationMillis = millisInFuture;
        countdown.start();

    }

    /**
     * Asks the server to send a verification code to the account, authenticated by the typed
     * captcha and the captchaTicket from loadCaptcha.
     */
    public void requestCode() {
        getActivity()
                .showLoading(getActivity().getString(R.string.xn_loading));
        AcquireCodeReq req = new AcquireCodeReq();
        req.setCaptchaCode(view.getCaptchaCode());
        req.setCaptchaTicket(captchaTicket);
        // Account type 3 is sent as a phone number joined to the country code by a dash, so
        // country 44 and account 7000 give 44-7000; any other type is sent as an email.
        if (view.getAccountType() == 3) {
            req.setPhone(getCountryCode() + "-" + view.getAccount());
        } else {
            req.setEmail(view.getAccount());
        }
        verificationApi.acquireCode(getActivity(), req, new ResponseCallback(getActivity(),
                AcquireCodeRes.class) {
            @Override
            public void onRetry() {
                if (!isViewAttached()) {
                    return;
                }

                requestCode();
            }

            @Override
            public void onFailure(BaseData errorData, String errorMsg) {
                if (!isViewAttached()) {
                    return;
                }

                getActivity().dismissLoading();

                // The day and month limit codes only show a dialog; every other failure shows its
                // own notice and then loads a new captcha image and ticket.
                if (errorData.code == 400408) {
                    view.showDayLimitDialog();
                } else if (errorData.code == 400409) {
                    view.showMonthLimitDialog();
                } else if (errorData.code == 400100) {
                    view.showCaptchaError();
                    loadCaptcha();
                } else if (errorData.code == 400000) {
                    view.showUnregistered();
                    loadCaptcha();
                } else {
                    super.onFailure(errorData, errorMsg);
                    loadCaptcha();
                }
            }

            @Override
            public void onSuccess(int code, Object object, String msg) {
                AcquireCodeRes res = (AcquireCodeRes) object;

                if (!isViewAttached()) {
                    return;
                }

                getActivity().dismissLoading();
                // The ticket stored here is what verifyCode later sends with the typed code.
                view.showCodeSent();
                ticket = res.getTicket();
            }
        });
    }

    /**
     * Checks the typed code against the ticket from requestCode; the account must be built exactly
     * as requestCode built it, either phone with country code or email.
     */
    public void verifyCode() {
        getActivity()
                .showLoading(getActivity().getString(R.string.xn_loading_verify_account));

        VerifyCodeReq req = new VerifyCodeReq();


        if (view.getAccountType() == 3) {
            req.setPhone(getCountryCode() + "-" + view.getAccount());
        } else {
            req.setEmail(view.getAccount());
        }
        req.setTicket(ticket);
        req.setVerificationCode(view.getVerifyCode());

        // Only exceptions thrown while starting the request reach the catch, which clears the
        // loading state and shows a network-unavailable toast.
        try {
            verificationApi.verifyCode(getActivity(), req, new ResponseCallback(getActivity(), VerifyCodeRes.class) {
                @Override
                public void onRetry() {
                    if (!isViewAttached()) {
                        return;
                    }

                    verifyCode();
                }

                @Override
                public void onFailure(BaseData errorData, String errorMsg) {
                    if (!isViewAttached()) {
                        return;
                    }

                    getActivity().dismissLoading();

                    // Here 400100 maps to showCodeError, whereas requestCode maps the same code to
                    // showCaptchaError and reloads the captcha.
                    if (errorData.code == 400100) {
                        view.showCodeError();
                    } else {
                        super.onFailure(errorData, errorMsg);
                    }
                }

                @Override
                public void onSuccess(int code, Object object, String msg) {
                    if (!isViewAttached()) {
                        return;
                    }

                    view.onVerifySuccess();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            getActivity().dismissLoading();
            getActivity().showToast(getActivity().getString(R.string.xn_net_unavailable));
        }
    }

    /**
     * The view's context must be a VerifyAccountActivity; any other context makes this cast throw
     * ClassCastException.
     */
    public final VerifyAccountActivity getActivity() {
        return (VerifyAccountActivity) view.getContext();
    }

    /**
     * Loads the code from CountryData on first use or while the cached value is empty;
     * getFormattedCountryCode fills and reads the same cache.
     */
    public String getCountryCode() {
        if (TextUtils.isEmpty(countryCode)) {
            countryCode = CountryData.getCountryCode(view.getContext());
        }

        return countryCode;
    }

    //返回带“+”前缀的国家码，国家码为空时原样返回
    public String getFormattedCountryCode() {
        if (TextUtils.isEmpty(countryCode)) {
            countryCode = CountryData.getCountryCode(view.getContext());
        }

        if (TextUtils.isEmpty(countryCode)) {
            return countryCode;
        } else {
            return "+" + countryCode;
        }
    }
}
