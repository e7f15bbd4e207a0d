package app.account.resetpassword;

import android.graphics.Bitmap;

import app.context.BaseView;

public interface EmailVerifyView extends BaseView {

    public abstract String getCaptchaCode();

    public abstract String getEmail();

    public abstract String getVerifyCode();

    public abstract void setButtonEnabled(boolean enabled);

    public abstract void showAccountNotFound();

    public abstract void showCodeSent();

    public abstract void onVerifySuccess();

    public abstract void showInvalidCaptcha();

    public abstract void showCodeInvalid();

    public void showCaptcha(Bitmap bitmap);

    public abstract void showCodeTooFrequent();

    public abstract void updateCountdown(boolean limited, long remaining);

    public abstract void showEmailInput();

    void hideCaptcha();

}
