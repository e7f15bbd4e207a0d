package app.account.resetpassword;

import android.graphics.Bitmap;

import app.context.BaseView;

/**
 * 验证账号页面的视图接口
 */
public interface VerifyAccountView extends BaseView {

    int getAccountType();

    String getAccount();

    String getCaptchaCode();

    String getVerifyCode();

    void showAccountNotFound();

    void showUnregistered();

    void showCodeSent();

    void onVerifySuccess();

    void showInvalidCaptcha();

    void showCodeInvalid();

    void showCaptcha(Bitmap bitmap);

    void hideCaptcha();

    void showCodeTooFrequent();

    void updateCountdown(boolean limited, long remaining);

}
