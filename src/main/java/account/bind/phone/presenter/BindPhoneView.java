package account.bind.phone.presenter;

import android.graphics.Bitmap;

import app.context.BaseView;

public interface BindPhoneView extends BaseView {
    String getCaptchaCode();
    String getPhone();
    String getVerificationCode();

    void onCodeSent();
    void onCountdownFinished();
    void onSuccess();
    
    void setCountdown(boolean active, long remainingMillis);
    
    void showCaptchaError();
    void showCaptchaExpired();
    void showCaptchaImage(Bitmap bitmap);

    void showCaptchaRequired();
    void showInvalidCode();
    void showLimitExceeded();
}
