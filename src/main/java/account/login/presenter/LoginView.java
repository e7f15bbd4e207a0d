package account.login.presenter;

import android.graphics.Bitmap;

import app.account.base.BaseView;
import com.transsion.xuanniao.account.model.data.AccountRes;
import com.transsion.xuanniao.account.model.data.LoginRes;
import com.transsion.xuanniao.account.model.data.PolicyRes;

public interface LoginView extends BaseView {

    String getPhoneNumber();

    int getLoginType();

    void dismissLoading();

    void onLoginSuccess(String phoneNumber, LoginRes loginRes);

    void onSmsSent();

    void showRegister();

    void setCountdown(boolean running, long millisUntilFinished);

    void onAccountLoaded(AccountRes accountRes);

    void onGoogleLoginStart();

    void onLoginFailed();

    boolean isAgreementChecked();

    void showPolicy(PolicyRes policyRes, String infoCode);

    String getToken();

    String getCountryCode();

    String getPassword();

    void startCountdown(boolean pswdLogin, long millisUntilFinished);

    void onCountdownTick(long millisUntilFinished);

    void resetForm();

    void showSmsInput();

    void showPasswordInput();

    void clearInputs();

    void showTerms();
    void showAvatar(String avatarUrl, Bitmap bitmap);
}
