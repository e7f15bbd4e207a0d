/*
 * Contract for the security screen: show the account and its token, react to logout or
 * verification, and manage the avatar file.
 */
package account.presenter.view;

import com.transsion.xuanniao.account.model.data.AccountRes;

import java.io.File;

import app.context.BaseView;

public interface SecurityView extends BaseView {
    void showAccount(AccountRes accountRes, String token);
    void onLogout();
    void showVerify();
    File getAvatarFile();
    void deleteAvatarFile();
}
