/*
 * Callbacks the phone binding presenter needs from its screen: the typed captcha, phone and code,
 * plus hooks for each success, limit and error outcome.
 */
package account.bind.phone.presenter;

import android.graphics.Bitmap;

import app.context.BaseView;

public interface BindPhoneView extends BaseView {
    String getCaptchaCode();
    String getPhone();
    String getVerificationCode();

    void onCodeSent();
    void hideCaptcha();
    void onSuccess();
    
    void setCountdown(boolean active, long remainingMillis);
    
    void showDayLimitDialog();
    void showMonthLimitDialog();
    void showCaptchaImage(Bitmap bitmap);

    void showCaptchaError();
    void showAlreadyBound();
    void showCodeError();
}
