/*
 * Contract the account info screen implements so a presenter can push the account record, address
 * list and avatar changes to it and ask it for the local avatar file.
 */
package account.presenter.view;

import com.transsion.xuanniao.account.model.data.AccountRes;
import com.transsion.xuanniao.account.model.data.AddressesListRes;

import java.io.File;
import java.util.ArrayList;

import app.context.BaseView;

public interface AccountInfoView extends BaseView {
    void showAccount(AccountRes accountRes);
    File getAvatarFile();
    void onUsernameChanged();
    void reopenAccountIdDialog();
    void showAddressList(ArrayList<AddressesListRes.Address> addresses);
    void deleteAvatarFile();
    void showUploadedAvatar(String avatarUrl);
}
