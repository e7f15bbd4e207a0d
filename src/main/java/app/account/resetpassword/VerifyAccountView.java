/*
 * Declares the account verification screen that VerifyAccountPresenter drives: it supplies the
 * account, its type, and the captcha and code input, and it shows the captcha, errors, limit
 * dialogs and countdown state.
 */
package app.account.resetpassword;

import android.graphics.Bitmap;

import app.context.BaseView;

/**
 * 验证账号页面的视图接口
 */
public interface VerifyAccountView extends BaseView {

    /**
     * VerifyAccountPresenter sends the account as a phone number when this returns 3, otherwise as
     * an email.
     */
    int getAccountType();

    String getAccount();

    String getCaptchaCode();

    String getVerifyCode();

    void showCodeError();

    void showUnregistered();

    void showCodeSent();

    void onVerifySuccess();

    void showDayLimitDialog();

    void showMonthLimitDialog();

    void showCaptcha(Bitmap bitmap);

    void hideCaptcha();

    void showCaptchaError();

    void updateCountdown(boolean limited, long remaining);

}
