/*
 * Contract for the email binding screen. It supplies the email, verification code and captcha
 * code, and receives captcha images, countdown ticks, success and each server-error reaction from
 * EmailBindPresenter.
 */
package app.email.bind.presenter;

import android.graphics.Bitmap;

import app.context.BaseView;

public interface EmailBindView extends BaseView {
    String getEmail();
    String getVerificationCode();
    void onSuccess();
    void showCodeError();
    void showCaptcha(Bitmap bitmap);
    String getCaptchaCode();
    void onCodeSent();
    void showDayLimitDialog();
    void onTicketInvalid();
    void showAlreadyBound();
    void updateCountdown(boolean isTick, long tick);
    void onCodeLimitReached();
    void refreshCaptcha();
}
