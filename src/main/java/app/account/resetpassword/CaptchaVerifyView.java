/*
 * Declares what a captcha-gated email verification screen must supply and show. It hands back the
 * typed captcha text, email and verification code, and receives the captcha image, the code,
 * captcha and account errors, send and limit notices, success, and countdown updates.
 */
package app.account.resetpassword;

import android.graphics.Bitmap;

import app.context.BaseView;

public interface CaptchaVerifyView extends BaseView {

    public abstract String getCaptchaCode();

    public abstract String getEmail();

    public abstract String getVerifyCode();

    public abstract void setNotExistVisible(boolean visible);

    public abstract void showCodeError();

    public abstract void showCodeSent();

    public abstract void onVerifySuccess();

    public abstract void showDayLimitDialog();

    public abstract void showMonthLimitDialog();

    public void showCaptcha(Bitmap bitmap);

    public abstract void showCaptchaError();

    public abstract void updateCountdown(boolean limited, long remaining);

    public abstract void showAccountNotExist();

    void hideCaptcha();

}
