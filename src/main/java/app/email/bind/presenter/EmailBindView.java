package app.email.bind.presenter;

import android.graphics.Bitmap;

import app.context.BaseView;

public interface EmailBindView extends BaseView {
    String getEmail();
    String getVerificationCode();
    void onSuccess();
    void onAccountExists();
    void showCaptcha(Bitmap bitmap);
    String getCaptchaCode();
    void onCodeSent();
    void onCaptchaInvalid();
    void onTicketInvalid();
    void onEmailInvalid();
    void updateCountdown(boolean isTick, long tick);
    void onCodeLimitReached();
    void refreshCaptcha();
}
