/*
 * Contract the login presenter uses to read what the user typed on the login screen: phone number,
 * password, captcha, verification code and login type. It also uses the contract to drive the
 * screen's day and month limit dialogs, countdowns, password lock, captcha display, policy pages,
 * registration prompt, and the final login success or failure.
 */
package account.login.presenter;

import android.graphics.Bitmap;

import app.context.BaseView;
import com.transsion.xuanniao.account.model.data.AccountRes;
import com.transsion.xuanniao.account.model.data.LoginRes;
import com.transsion.xuanniao.account.model.data.PolicyRes;

public interface LoginView extends BaseView {

    String getPhoneNumber();

    int getLoginType();

    void showDayLimitDialog();

    void onLoginSuccess(String eventType, LoginRes loginRes);

    void showMonthLimitDialog();

    void showRegister();

    void setCountdown(boolean running, long millisUntilFinished);

    void onAccountLoaded(AccountRes accountRes);

    void hideCaptcha();

    void onLoginFailed();

    boolean isCaptchaShown();

    void showPolicy(PolicyRes policyRes, String infoCode);

    String getPassword();

    String getCaptchaCode();

    String getVerifyCode();

    void updatePasswordLock(boolean locked, long millisUntilFinished);

    void showAttemptLimit(long endTime);

    void showCodeSent();

    void showCaptchaError();

    void clearInputs();

    void showPasswordError();
    void showCaptcha(String captchaCode, Bitmap bitmap);
}
