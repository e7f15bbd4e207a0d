/*
 * Drives the login screen. The view is attached through BasePresenter and its LoginActivity shows
 * loading and toasts. Verification-code, password-plus-captcha and third-party login each build a
 * request, send it through NetworkRequester and handle the reply in an anonymous ResponseCallback.
 * On success the callback stores tokens and last-login info and notifies the view. Captcha ticket
 * and code, retry and send counters, and two countdown timers are shared across these flows. Every
 * entry point and callback first checks isViewAttached, so replies that arrive after the view is
 * gone are dropped.
 */
package account.login.presenter;

import app.account.request.LogoutApi;
import app.account.sdk.core.api.request.PendingRequest;
import app.account.request.VerificationApi;
import app.account.network.NetworkRequester;
import app.account.network.ResponseCallback;
import app.account.popup.CountdownHelper;
import app.account.prefs.AccountPrefs;
import app.account.prefs.PrefsHelper;
import app.account.storage.AccountStore;
import app.account.storage.CipherParams;
import app.account.email.AccountUtils;
import app.account.util.NetworkDialogHelper;
import seltalio.auth.SdkConfig;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.mvpbase.BaseData;
import com.transsion.xuanniao.account.comm.mvpbase.BasePresenter;
import com.transsion.xuanniao.account.login.view.LoginActivity;
import com.transsion.xuanniao.account.model.data.AcquireCodeReq;
import com.transsion.xuanniao.account.model.data.AcquireCodeRes;
import com.transsion.xuanniao.account.model.data.ApplyKeyReq;
import com.transsion.xuanniao.account.model.data.CaptchaRes;
import com.transsion.xuanniao.account.model.data.CloudConfigRes;
import com.transsion.xuanniao.account.model.data.CommReq;
import com.transsion.xuanniao.account.model.data.Config;
import com.transsion.xuanniao.account.model.data.CountryData;
import com.transsion.xuanniao.account.model.data.Key;
import com.transsion.xuanniao.account.model.data.LoginByCodeReq;
import com.transsion.xuanniao.account.model.data.LoginCaptchaReq;
import com.transsion.xuanniao.account.model.data.LoginRes;
import com.transsion.xuanniao.account.model.data.LoginThirdReq;
import com.transsion.xuanniao.account.model.data.PolicyRes;

import java.util.HashMap;

import org.json.JSONObject;

import tech.palm.lib.athena.AthenaImpl;

/**
 * 登录P
 */
public class LoginPresenter extends BasePresenter<LoginView> {

    /**
     * Created in the constructor; no method in this class calls it.
     */
    public LogoutApi sdkHelper;
    /**
     * Fetches both captchas (requestCaptcha) and verification codes (requestSmsCode) for the login
     * scene.
     */
    public VerificationApi captchaHelper;

    /**
     * Countdown for the captcha request limit, started when a captcha request fails with 400407.
     * isCaptchaLimited reads its running flag.
     */
    public CountdownHelper captchaLimitTimer;

    // 是否使用验证码登录，否则使用账号密码登录
    public boolean useVerificationCode = true;

    public boolean testMode = false;
    /**
     * Set when a password-login failure's errorExtend asks for a captcha; together with the cloud
     * switch it makes isCaptchaRequired true.
     */
    public boolean needCaptcha;
    /**
     * Only updated while useVerificationCode is true: set when a captcha reply has an empty code
     * or the request fails with 400407. While it is false, captchaRetryCount is reset after each
     * captcha reply.
     */
    public boolean captchaMissing;

    /**
     * Countdown for the password lock, started on a 400411 password-login failure;
     * isPasswordLocked reads its running flag.
     */
    public CountdownHelper passwordLockTimer;

    /**
     * Counts automatic captcha fetches from requestSmsCode while no ticket is held; reset to 0
     * whenever a captcha reply succeeds.
     */
    public int codeRetryCount = 0;

    /**
     * Cached lazily by getCountryCode and getCountryCodeWithPlus on first use, because both fetch
     * it only while it is empty.
     */
    public String countryCode;
    public String countryName;

    /**
     * Neither field is read or written by the methods here.
     */
    public PendingRequest pendingRequest;
    public boolean pendingState;
    /**
     * Ticket and code from the latest captcha reply. requestSmsCode reads the code only when the
     * captcha view is hidden; password login always takes the code from the view.
     */
    public String captchaTicket, captchaCode;

    /**
     * smsSendCount rises on every code request, phone or email. emailSendCount rises only for
     * email requests that get as far as building the request. Analytics receive their difference
     * alongside emailSendCount.
     */
    public int smsSendCount = 0;
    public int captchaRetryCount = 0;
    public int emailSendCount = 0;

    /**
     * loginStartTime is the baseline for the elapsed time reported in each loginEnd event; login
     * and loginThird reset it.
     */
    public int loginAttemptCount = 0;
    public long loginStartTime;
    // 来源应用包名，来自启动登录页的 "source"
    public String source;

    /**
     * Both helpers are created once per presenter; the verification helper carries the fixed scene
     * label "LOGIN" on every captcha and code request it makes.
     */
    public LoginPresenter() {
        captchaHelper = new VerificationApi("LOGIN");
        sdkHelper = new LogoutApi();
    }

    /**
     * 申请通信密钥
     *
     * @param path 来源，用以区分之后的后续操作
     */
    public void applyKey(final String path) {
        // The key request needs the activity for the signature key, hash and device id, so it
        // stops when no view is attached.
        if (!isViewAttached()) return;

        AccountStore store = AccountStore.Holder.INSTANCE;
        ApplyKeyReq applyKeyReq = new ApplyKeyReq();
        applyKeyReq.publicKey1061 = store.getSignatureKeyBase64(getLoginActivity());
        applyKeyReq.keyId = store.getSignatureHash(getLoginActivity());
        NetworkRequester requester = new NetworkRequester(getLoginActivity());

        // The path given by the caller comes back as the callback tag, which tells onSuccess
        // whether to resume login.
        ResponseCallback callback = new ResponseCallback(getLoginActivity(), path, BaseData.class) {
            @Override
            public void onRetry() {
                // no need
            }

            // Stores a Config marked as key-uploaded. For the TAG_LOGIN path it calls login again,
            // which now goes on to the chosen login method.
            @Override
            public void onSuccess(int statusCode, Object obj, String tag) {
                if (!isViewAttached()) return;
                Config config = new Config();
                config.isKeyUploaded = true;
                AccountStore.Holder.INSTANCE.saveConfig(config);
                if ("TAG_LOGIN".equals(tag)) {
                    login();
                }
            }
        };
        applyKeyReq.deviceId = AccountUtils.getDeviceId(getLoginActivity());
        requester.fetch("/sdk/config/apply-key", applyKeyReq, callback);
    }

    /**
     * Casts the view's activity; callers check isViewAttached first, because the view is needed to
     * reach it.
     */
    public final LoginActivity getLoginActivity() {
        return (LoginActivity) view.getActivity();
    }

    /**
     * 申请滑动验证，请求验证码之前需要进行的操作
     *
     * @param path 来源，用以区分
     */
    public void requestCaptcha(final String path) {
        if (!isViewAttached()) return;
        // Counts every captcha fetch, including retries; the value is sent with each loginStart
        // event and reset once a usable captcha arrives.
        captchaRetryCount += 1;
        captchaHelper.acquireCaptcha(getLoginActivity(), new ResponseCallback(getLoginActivity(), path, CaptchaRes.class) {
            @Override
            public void onRetry() {
                if (!isViewAttached()) return;
                requestCaptcha(path);
            }

            @Override
            public void onSuccess(int statusCode, Object obj, String tag) {
                CaptchaRes res = (CaptchaRes) obj;
                if (!isViewAttached()) return;
                getLoginActivity().dismissLoading();
                // Keeps the ticket and code for the next code request or password login. When the
                // reply has no code in code mode, captchaMissing stays true and the retry count is
                // not reset.
                captchaTicket = res.getCaptchaTicket();
                captchaCode = res.getCaptchaCode();
                if (useVerificationCode)
                    captchaMissing = TextUtils.isEmpty(captchaCode);
                if (!captchaMissing) captchaRetryCount = 0;
                view.showCaptcha(
                        res.getCaptchaCode(),
                        AccountUtils.decodeBase64Bitmap(res.getCaptchaBase64())
                );
                // A successful captcha reply ends the auto-fetch loop in requestSmsCode, so its
                // counter starts again at 0.
                codeRetryCount = 0;
            }

            @Override
            public void onFailure(BaseData error, String tag) {
                if (!isViewAttached()) return;
                getLoginActivity().dismissLoading();
                if (!captchaMissing) captchaRetryCount = 0;
                // For 400407 the limit end time from errorExtend is saved under
                // key_captcha_limit_login and drives the captcha-limit countdown. Other codes fall
                // back to the base failure handling. The captcha is hidden in either case.
                if (error.code == 400407) {
                    if (useVerificationCode) captchaMissing = true;
                    if (error.errorExtend != null) {
                        PrefsHelper helper = AccountPrefs.getInstance(getLoginActivity());
                        long endTime = error.errorExtend.getEndTime();
                        helper.beginEdit();
                        helper.editor.putLong("key_captcha_limit_login", endTime);
                        helper.flush();
                        startCaptchaLimitCountdown(error.errorExtend.getEndTime());
                    }
                } else super.onFailure(error, tag);
                view.hideCaptcha();
            }
        });
    }

    /**
     * 开始倒计时
     *
     * @param expireTime 失效时间时间戳
     */
    public void startPasswordLockCountdown(long expireTime) {
        // The duration comes from an absolute server time, e.g. an expireTime 90000 ms ahead gives
        // a 90-second countdown. A time already past leaves both existing timers untouched and
        // starts nothing.
        long duration = expireTime - System.currentTimeMillis();
        if (duration > 0) {
            // Stops both timers, so a new password lock also ends any running captcha-limit
            // countdown.
            cancelCountdowns();
            passwordLockTimer = new CountdownHelper(new CountdownHelper.CountdownListener() {
                @Override
                public void onTick(long remaining) {
                    if (!isViewAttached()) return;
                    view.updatePasswordLock(true, remaining);
                }

                @Override
                public void onFinish() {
                    if (!isViewAttached()) return;
                    view.updatePasswordLock(false, 0);
                }
            });
            // The duration has to be set before start, since the helper counts down from
            // durationMillis.
            passwordLockTimer.durationMillis = duration;
            passwordLockTimer.start();
        }
    }

    /**
     * Works like startPasswordLockCountdown but reports ticks through setCountdown; starting it
     * also stops any running password-lock timer.
     */
    public void startCaptchaLimitCountdown(long expireTime) {
        long duration = expireTime - System.currentTimeMillis();
        if (duration > 0) {
            cancelCountdowns();
            captchaLimitTimer = new CountdownHelper(new CountdownHelper.CountdownListener() {
                @Override
                public void onTick(long remaining) {
                    if (!isViewAttached()) return;
                    view.setCountdown(true, remaining);
                }

                @Override
                public void onFinish() {
                    if (!isViewAttached()) return;
                    view.setCountdown(false, 0);
                }
            });
            captchaLimitTimer.durationMillis = duration;
            captchaLimitTimer.start();
        }
    }

    // 取消所有正在进行的倒计时
    public void cancelCountdowns() {
        if (passwordLockTimer != null) passwordLockTimer.stop();
        if (captchaLimitTimer != null) captchaLimitTimer.stop();
    }

    /**
     * True only while a lock timer exists and is still running; once onFinish fires, the flag
     * reported by the helper decides.
     */
    public boolean isPasswordLocked() {
        return passwordLockTimer != null && passwordLockTimer.running;
    }

    public boolean isCaptchaLimited() {
        return captchaLimitTimer != null && captchaLimitTimer.running;
    }

    /**
     * 登录，如果初始化没有完成，则先上传密钥
     */
    public void login() {
        if (!isViewAttached()) return;
        // Counts each call, including the second call made after applyKey succeeds.
        loginAttemptCount++;
        loginStartTime = System.currentTimeMillis();
        AccountStore store = AccountStore.Holder.INSTANCE;
        // If the key store is available but its key was never uploaded, login is deferred to
        // applyKey("TAG_LOGIN") and resumes in its success callback. Offline, it falls through so
        // the chosen path can show the network dialog.
        if (store.available && !store.isKeyUploaded()) {
            if (isNetworkAvailable(getLoginActivity())) {
                applyKey("TAG_LOGIN");
                return;
            }
        }

        if (useVerificationCode) loginByCode();
        else {
            if (!isViewAttached()) return;
            if (!isNetworkAvailable(getLoginActivity())) {
                NetworkDialogHelper.INSTANCE.showNetworkDialog(getLoginActivity());
                return;
            }

            // The middle value is smsSendCount minus emailSendCount, e.g. 3 code requests of which
            // 1 was by email report 2 and 1.
            AthenaImpl.getInstance(getLoginActivity()).loginStart(getLoginType(), captchaRetryCount, smsSendCount - emailSendCount, emailSendCount);
            getLoginActivity().showLoading(getLoginActivity().getString(R.string.xn_loading_verify_account));
            loginByPasswordWithCaptcha();
        }
    }

    public void requestSmsCode() {
        if (!isViewAttached()) return;
        // View login type 3 means phone; any other value is sent as email here.
        boolean isPhone = view.getLoginType() == 3;
        // Incremented and reported before the network check, so requests made offline are counted
        // too.
        smsSendCount++;
        AthenaImpl.getInstance(getLoginActivity()).getSmsCl(isPhone ? "Phone" : "Mail", smsSendCount);
        if (!isNetworkAvailable(getLoginActivity())) {
            NetworkDialogHelper.INSTANCE.showNetworkDialog(getLoginActivity());
            return;
        }
        getLoginActivity().showLoading(getLoginActivity().getString(R.string.xn_loading));
        // Without a captcha ticket, a captcha is fetched instead of a code. At most four fetches
        // in a row (counter values 0 through 3) are made before the loading indicator is simply
        // dismissed.
        if (TextUtils.isEmpty(captchaTicket)) {
            if (codeRetryCount <= 3) {
                codeRetryCount++;
                requestCaptcha("getCode");
            } else getLoginActivity().dismissLoading();
            return;
        }

        AcquireCodeReq codeReq = new AcquireCodeReq();
        // Uses what the user typed when the captcha is on screen; otherwise it uses the code
        // returned with the last captcha.
        if (view.isCaptchaShown()) {
            codeReq.setCaptchaCode(view.getCaptchaCode());
        } else {
            codeReq.setCaptchaCode(captchaCode);
        }
        codeReq.setCaptchaTicket(captchaTicket);
        // Phone numbers are sent as country code, a dash and the number, e.g. "44-7700900123".
        if (isPhone) codeReq.setPhone(getCountryCode() + "-" + view.getPhoneNumber());
        else {
            codeReq.setEmail(view.getPhoneNumber());
            emailSendCount++;
        }

        // Retry re-runs the whole method, so the counters rise again and the captcha state is read
        // afresh.
        captchaHelper.acquireCode(getLoginActivity(), codeReq, new ResponseCallback(getLoginActivity(), AcquireCodeRes.class) {
            @Override
            public void onRetry() {
                if (!isViewAttached()) return;
                requestSmsCode();
            }

            @Override
            public void onSuccess(int statusCode, Object obj, String tag) {
                AcquireCodeRes res = (AcquireCodeRes) obj;
                if (!isViewAttached()) return;
                getLoginActivity().dismissLoading();
                boolean isPhone = view.getLoginType() == 3;
                AthenaImpl.getInstance(getLoginActivity()).smsSentShow(isPhone ? "Phone" : "Mail");
                AthenaImpl.getInstance(getLoginActivity()).getSmsResult(1, "", isPhone ? "Phone" : "Mail", smsSendCount);
                view.showCodeSent();
            }

            @Override
            public void onFailure(BaseData error, String tag) {
                if (!isViewAttached()) return;
                boolean isPhone = view.getLoginType() == 3;
                AthenaImpl.getInstance(getLoginActivity()).getSmsResult(0, String.valueOf(error.code), isPhone ? "Phone" : "Mail", smsSendCount);
                getLoginActivity().dismissLoading();
                // 其他错误情况一样，刷新验证码
                requestCaptcha(null);
                if (error.code == 400408) {
                    AthenaImpl.getInstance(getLoginActivity()).smsExceedShow(isPhone ? "Phone" : "Mail");
                    view.showDayLimitDialog();
                } else if (error.code == 400409) {
                    AthenaImpl.getInstance(getLoginActivity()).smsExceedShow(isPhone ? "Phone" : "Mail");
                    view.showMonthLimitDialog();
                } else if (error.code == 400100) {
                    AthenaImpl.getInstance(getLoginActivity()).picVerifyWrongShow();
                    view.showCaptchaError();
                } else super.onFailure(error, tag);
            }
        });
    }

    /**
     * View type 3 is phone and 2 is email; in code mode any non-phone type is reported as email,
     * while in password mode other types count as account-id login.
     */
    public final String getLoginType() {
        //PV（phone verify）登录
        //EV（email verify）登录
        //PP（phone password）登录
        //EP（email password）登录
        //IP（id password）登录
        boolean isVerification = useVerificationCode;
        boolean isPhone = view.getLoginType() == 3;
        boolean isEmail = view.getLoginType() == 2;
        if (isVerification) {
            if (isPhone) {
                return "PV";
            }
            return "EV";
        } else {
            if (isPhone) {
                return "PP";
            } else if (isEmail) {
                return "EP";
            } else {
                return "IP";
            }
        }
    }

    /**
     * 验证码登录
     */
    public final void loginByCode() {
        if (!isViewAttached()) return;
        // Offline it shows the network dialog and reports the event, and no loading indicator is
        // shown.
        if (!isNetworkAvailable(getLoginActivity())) {
            NetworkDialogHelper.INSTANCE.showNetworkDialog(getLoginActivity());
            AthenaImpl.getInstance(getLoginActivity()).networkInvalidShow();
            return;
        }
        AthenaImpl.getInstance(getLoginActivity()).loginStart(getLoginType(), captchaRetryCount, smsSendCount - emailSendCount, emailSendCount);
        getLoginActivity().showLoading(getLoginActivity().getString(R.string.xn_loading_verify_account));
        LoginByCodeReq codeReq = new LoginByCodeReq();
        codeReq.setExtraInfo(1);
        // The same account string is sent in the request and written to the last-login record, so
        // the phone form keeps its country prefix.
        final String account;
        if (view.getLoginType() == 3) {
            account = getCountryCode() + "-" + view.getPhoneNumber();
            codeReq.setPhone(account);
        } else {
            account = view.getPhoneNumber();
            codeReq.setEmail(account);
        }
        codeReq.setVerificationCode(view.getVerifyCode());
        try {
            Log.d("com.palm.id.log", "loginByVerificationCode");
            LoginActivity activity = getLoginActivity();
            ResponseCallback callback = new ResponseCallback(getLoginActivity(), LoginRes.class) {
                @Override
                public void onRetry() {
                    if (!isViewAttached()) return;
                    loginByCode();
                }

                @Override
                public void onSuccess(int statusCode, Object obj, String tag) {
                    LoginRes res = (LoginRes) obj;
                    if (!isViewAttached()) return;
                    getLoginActivity().dismissLoading();
                    AthenaImpl.getInstance(getLoginActivity()).loginEnd(getLoginType(), 1, "", System.currentTimeMillis() - loginStartTime);
                    // A reply without an account only shows the network-unavailable toast, and
                    // nothing is saved. The elapsed-time success event has already been reported.
                    if (res == null || res.account == null) {
                        getLoginActivity().showToast(getLoginActivity().getString(R.string.xn_net_unavailable));
                    } else {
                        saveLoginResult(res, 0, account, 0);
                        view.onAccountLoaded(res.account);
                        view.onLoginSuccess(res.token.eventType, res);
                    }
                }

                @Override
                public void onFailure(BaseData error, String tag) {
                    if (!isViewAttached()) return;
                    AthenaImpl.getInstance(getLoginActivity()).loginEnd(getLoginType(), 0, String.valueOf(error.code), System.currentTimeMillis() - loginStartTime);
                    getLoginActivity().dismissLoading();
                    // A new captcha is fetched on every failure. 400100 only marks the login as
                    // failed, 400410 also offers registration, and other codes use the base
                    // handling.
                    requestCaptcha(null);
                    if (error.code == 400100) {
                        view.onLoginFailed();
                    } else if (error.code == 400410) {
                        view.onLoginFailed();
                        view.showRegister();
                    } else super.onFailure(error, tag);
                }
            };
            // A request built before this point that throws is caught below, logged and the
            // loading indicator is dismissed.
            codeReq.setClientId(SdkConfig.INSTANCE.appName);
            new NetworkRequester(activity).fetch("/sdk/login/login-by-verificationcode", codeReq, callback);
        } catch (Exception e) {
            Log.d("com.palm.id.log", Log.getStackTraceString(e));
            getLoginActivity().dismissLoading();
        }
    }

    // 账号密码登录（附带图形验证码）
    public final void loginByPasswordWithCaptcha() {
        try {
            LoginCaptchaReq req = new LoginCaptchaReq();
            // The captcha code always comes from the view here, not from captchaCode, paired with
            // the last stored ticket.
            req.captchaCode = view.getCaptchaCode();
            req.captchaTicket = captchaTicket;
            req.extraInfo = 1;
            final String account;
            if (view.getLoginType() == 3) {
                account = getCountryCode() + "-" + view.getPhoneNumber();
                req.phone = account;
            } else if (view.getLoginType() == 2) {
                account = view.getPhoneNumber();
                req.email = account;
            } else {
                account = view.getPhoneNumber();
                req.username = account;
            }
            // The password leaves the device only after AccountUtils.rsaEncrypt with
            // Key.PUBLIC_KEY; an exception there lands in the catch below with a network toast.
            req.password = AccountUtils.rsaEncrypt(view.getPassword(), Key.PUBLIC_KEY);
            Log.d("com.palm.id.log", "loginByPwdWithCaptcha");
            LoginActivity activity = getLoginActivity();
            ResponseCallback callback = new ResponseCallback(getLoginActivity(), LoginRes.class) {
                @Override
                public void onRetry() {
                    if (!isViewAttached()) return;
                    loginByPasswordWithCaptcha();
                }

                @Override
                public void onSuccess(int statusCode, Object obj, String tag) {
                    LoginRes res = (LoginRes) obj;
                    if (!isViewAttached()) return;
                    AthenaImpl.getInstance(getLoginActivity()).loginEnd(getLoginType(), 1, "", System.currentTimeMillis() - loginStartTime);
                    getLoginActivity().dismissLoading();
                    if (res == null || res.account == null) {
                        getLoginActivity().showToast(getLoginActivity().getString(R.string.xn_net_unavailable));
                    } else {
                        saveLoginResult(res, 0, account, 1);
                        view.onAccountLoaded(res.account);
                        view.onLoginSuccess(res.token.eventType, res);
                    }
                }

                @Override
                public void onFailure(BaseData error, String tag) {
                    if (!isViewAttached()) return;
                    AthenaImpl.getInstance(getLoginActivity()).loginEnd(getLoginType(), 0, String.valueOf(error.code), System.currentTimeMillis() - loginStartTime);
                    getLoginActivity().dismissLoading();
                    // A request for a captcha is handled independently of the error code. Inputs
                    // are cleared and a captcha fetched, and then the code-specific branch below
                    // still runs.
                    if (error.errorExtend != null && error.errorExtend.needCaptcha) {
                        needCaptcha = true;
                        view.clearInputs();
                        requestCaptcha(null);
                    }
                    if (error.code == 400100) {
                        view.showCaptchaError();
                    } else if (error.code == 400003 || error.code == 400000) {
                        view.showPasswordError();
                    } else if (error.code == 400411) {
                        if (error.errorExtend != null) {
                            PrefsHelper helper = AccountPrefs.getInstance(getLoginActivity());
                            long endTime = error.errorExtend.getEndTime();
                            helper.beginEdit();
                            helper.editor.putLong("key_login_pwd_limit", endTime);
                            helper.flush();
                            startPasswordLockCountdown(error.errorExtend.getEndTime());
                        }
                    } else if (error.code == 400002) {
                        if (error.errorExtend != null) {
                            long endTime = error.errorExtend.getEndTime();
                            view.showAttemptLimit(endTime);
                        }
                    } else super.onFailure(error, tag);
                }
            };
            req.clientId = SdkConfig.INSTANCE.appName;
            NetworkRequester requester = new NetworkRequester(activity);
            // The same cipher params wrap the payload and are attached to the callback, so both
            // sides of the exchange use one parameter set.
            CipherParams params = AccountStore.Holder.INSTANCE.getCipherParams();
            callback.cipherParams = params;
            Object payload = CommReq.generateReq(activity, params, req);
            // Whether the key store is available picks the encrypted endpoint or the plain one;
            // the payload is built by generateReq in both cases.
            if (AccountStore.Holder.INSTANCE.available) {
                requester.fetch("/sdk/login/login-by-password-with-captcha-crypt", payload, callback);
            } else {
                requester.fetch("/sdk/login/login-by-password-with-captcha", payload, callback);
            }
        } catch (Exception e) {
            Log.d("com.palm.id.log", Log.getStackTraceString(e));
            if (!isViewAttached()) return;
            getLoginActivity().dismissLoading();
            getLoginActivity().showToast(getLoginActivity().getString(R.string.xn_net_unavailable));
        }
    }


    public void loadPolicy(final String content) {
        if (!isViewAttached()) return;
        getLoginActivity().showLoading(getLoginActivity().getString(R.string.xn_loading));
        // The policy type is "seltaLio" when the host package equals one fixed package name and
        // "sdk" otherwise.
        final String type = TextUtils.equals(getLoginActivity().getPackageName(), "tech.palm.id") ? "seltaLio" : "sdk";
        final String language = AccountUtils.getLanguageCode(getLoginActivity());
        NetworkRequester requester = new NetworkRequester(getLoginActivity());
        HashMap<String, String> params = new HashMap<>();
        params.put("type", type);
        // Plus signs in the language code become dashes, e.g. "zh+CN" is sent as "zh-CN".
        params.put("language", language.replaceAll("\\+", "-"));
        // The content argument is used as the callback tag and passed back to showPolicy, so the
        // view knows which policy was requested.
        requester.fetch("/app/policy/get", params, new ResponseCallback(getLoginActivity(), content, PolicyRes.class) {
            @Override
            public void onRetry() {
                if (!isViewAttached()) return;
                loadPolicy(content);
            }

            @Override
            public void onSuccess(int statusCode, Object obj, String tag) {
                PolicyRes res = (PolicyRes) obj;
                if (!isViewAttached()) return;
                getLoginActivity().dismissLoading();
                view.showPolicy(res, tag);
            }
        });
    }


    /**
     * 第三方登录
     *
     * @param thirdType 第三方类型
     * @param thirdToken 第三方Token
     */
    public void loginThird(final int thirdType, final String thirdToken) {
        if (!isViewAttached()) return;
        // Unlike login, this does not raise loginAttemptCount or check the network or key upload
        // first.
        loginStartTime = System.currentTimeMillis();
        getLoginActivity().showLoading(getLoginActivity().getString(R.string.xn_loading_verify_account));

        LoginThirdReq thirdReq = new LoginThirdReq();
        thirdReq.setThirdType(thirdType);
        thirdReq.setExtraInfo(1);
        thirdReq.setThirdToken(thirdToken);

        // Only thirdType 1 maps to "FB"; every other value is reported as "Google".
        final String channel = thirdType == 1 ? "FB" : "Google";
        AthenaImpl.getInstance(getLoginActivity()).loginStart(
                channel,
                captchaRetryCount,
                smsSendCount - emailSendCount,
                emailSendCount);
        try {
            LoginActivity activity = getLoginActivity();
            ResponseCallback callback = new ResponseCallback(getLoginActivity(), LoginRes.class) {
                @Override
                public void onRetry() {
                    if (!isViewAttached()) return;
                    loginThird(thirdType, thirdToken);
                }

                @Override
                public void onSuccess(int statusCode, Object obj, String tag) {
                    LoginRes res = (LoginRes) obj;
                    if (!isViewAttached()) return;
                    AthenaImpl.getInstance(getLoginActivity()).loginEnd(channel, 1, "", System.currentTimeMillis() - loginStartTime);
                    getLoginActivity().dismissLoading();
                    if (res == null || res.account == null) {
                        getLoginActivity().showToast(getLoginActivity().getString(R.string.xn_net_unavailable));
                    } else {
                        // Third-party results are saved with the third type as the login type and
                        // an empty account name.
                        saveLoginResult(res, thirdType, "", 0);
                        view.onAccountLoaded(res.account);
                        view.onLoginSuccess(res.token.eventType, res);
                    }
                }

                @Override
                public void onFailure(BaseData error, String tag) {
                    if (!isViewAttached()) return;
                    // Base failure handling runs before the failure event is reported.
                    super.onFailure(error, tag);
                    AthenaImpl.getInstance(getLoginActivity()).loginEnd(channel, 0, String.valueOf(error.code), System.currentTimeMillis() - loginStartTime);
                }
            };
            NetworkRequester requester = new NetworkRequester(activity);
            thirdReq.clientId = SdkConfig.INSTANCE.appName;
            CipherParams params = AccountStore.Holder.INSTANCE.getCipherParams();
            callback.cipherParams = params;
            Object payload = CommReq.generateReq(activity, params, thirdReq);
            if (AccountStore.Holder.INSTANCE.available) {
                requester.fetch("/sdk/login/login-by-third-crypt", payload, callback);
            } else {
                requester.fetch("/sdk/login/login-by-third", payload, callback);
            }
        } catch (Exception e) {
            Log.d("com.palm.id.log", Log.getStackTraceString(e));
            if (!isViewAttached()) return;
            getLoginActivity().dismissLoading();
            getLoginActivity().showToast(getLoginActivity().getString(R.string.xn_net_unavailable));
        }
    }

    /**
     * 保存登录结果：Token与最近一次登录信息
     *
     * @param res 登录响应数据
     */

    private void saveLoginResult(LoginRes res, int loginType, String accountName, int loginChannel) {
        //更新accesstoken
        AccountStore.Holder.INSTANCE.saveToken(res.token.accessToken);
        //更新refreshtoken
        AccountStore.Holder.INSTANCE.saveRefreshToken(res.token.refreshToken);
        //设置已登陆状态
        AccountPrefs pref = AccountPrefs.getInstance(getLoginActivity());
        // Builds the last-login record, e.g. {"lt":0,"ac":"44-7700900123","ct":1} for a phone
        // password login. If building it throws, an empty string is stored instead.
        JSONObject lastLoginInfoReq = new JSONObject();
        String lastLoginReqStr = "";
        try {
            lastLoginReqStr = lastLoginInfoReq.put("lt", loginType).put("ac", accountName).put("ct", loginChannel).toString();
        } catch (Exception e) {
            // do nothing
        }

        // The record and the logged-in flag are written in one edit and persisted together by
        // flush.
        pref.beginEdit();
        pref.editor.putString("last_login_req", lastLoginReqStr);
        pref.setLoggedIn(true);
        pref.flush();
    }

    /**
     * Also loads countryName from the country_name preference, defaulting to "", but only on the
     * call that fills an empty code.
     */
    public String getCountryCode() {
        if (TextUtils.isEmpty(countryCode)) {
            // 没有获取到的情况下进行赋值
            countryCode = CountryData.getCountryCode(view.getActivity());
            countryName = AccountPrefs.getInstance(getLoginActivity()).prefs.getString("country_name", "");
        }
        return countryCode;
    }

    /**
     * Does not load countryName. An empty or null code is returned unchanged, and otherwise it
     * gets a plus sign, e.g. "44" becomes "+44".
     */
    public String getCountryCodeWithPlus() {
        if (TextUtils.isEmpty(countryCode))
            countryCode = CountryData.getCountryCode(view.getActivity());
        return TextUtils.isEmpty(countryCode) ? countryCode : "+" + countryCode;
    }

    // 离开登录页去帮助中心前收起邮箱联想弹窗
    public void onHelpClick() {
        // Closes the account field's suggestion popup when help is opened, and does nothing when
        // no view is attached.
        if (isViewAttached()) getLoginActivity().accountInput.dismissAssociation();
    }

    public boolean isTestEnvironment() {
        return false;
    }

    /**
     * True once a password-login failure has asked for a captcha, or when
     * CloudConfigRes.captureOpen reports it enabled.
     */
    public boolean isCaptchaRequired() {
        return needCaptcha || CloudConfigRes.captureOpen(getLoginActivity());
    }

    // 判断当前是否有可用网络（WiFi、蜂窝、VPN或以太网）
    private static boolean isNetworkAvailable(Context context) {
        // A null context, a missing ConnectivityManager, or any exception during the check counts
        // as offline.
        if (context == null) return false;
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) return false;
        try {
            // From API 23 the active network counts only if it uses a Wi-Fi, cellular, VPN or
            // Ethernet transport. Whether it actually has internet access is not checked.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Network network = manager.getActiveNetwork();
                if (network == null) return false;
                NetworkCapabilities capabilities = manager.getNetworkCapabilities(network);
                if (capabilities == null) return false;
                return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                        || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                        || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                        || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
            }
            // Below API 23 the deprecated active NetworkInfo is used, and only its connected state
            // is checked.
            NetworkInfo info = manager.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
