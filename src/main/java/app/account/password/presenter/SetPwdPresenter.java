/*
 * Submits a password for SetPwdView in one of two modes chosen by isResetMode. A reset sends the
 * phone, email, verification code and ticket along with the password; a new-password request sends
 * the password alone. In both modes the password is RSA-encrypted with Key.PUBLIC_KEY and the body
 * is built by CommReq.generateReq from the stored CipherParams. The endpoint switches to its
 * "-crypt" variant when AccountStore reports it available. The response goes to ResetPwdCallback
 * or NewPwdCallback, which read the mode flags and call back into this presenter.
 */
package app.account.password.presenter;

import app.account.request.PasswordApi;
import app.account.storage.AccountStore;
import app.account.storage.CipherParams;
import app.account.email.AccountUtils;
import app.account.network.NetworkRequester;
import seltalio.auth.SdkConfig;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.mvpbase.BasePresenter;
import com.transsion.xuanniao.account.model.data.BaseEncryptRes;
import com.transsion.xuanniao.account.model.data.CommReq;
import com.transsion.xuanniao.account.model.data.Key;
import com.transsion.xuanniao.account.model.data.ResetPwdReq;
import com.transsion.xuanniao.account.pwd.view.SetPwdActivity;

import java.util.HashMap;

public class SetPwdPresenter extends BasePresenter<SetPwdView> {

    /**
     * Selects the reset request here and the reset reports in the callbacks, so it must be set
     * before submitPassword is called.
     */
    public boolean isResetMode;
    public String phone;
    public String email;
    public String verificationCode;
    public String ticket;
    /**
     * Not read here; NewPwdCallback reads it to report change results.
     */
    public boolean isChangeMode;
    public PasswordApi requestHelper = new PasswordApi();

    /**
     * Requires the view's context to be a SetPwdActivity, otherwise the cast throws.
     */
    public final SetPwdActivity getSetPwdActivity() {
        return (SetPwdActivity) view.getContext();
    }

    public void submitPassword() {
        if (isResetMode) {
            try {
                // Loading is shown first so that the catch block below and the callbacks have an
                // indicator to dismiss.
                getSetPwdActivity().showLoading(getSetPwdActivity().getString(R.string.xn_loading));
                ResetPwdReq resetPwdReq = new ResetPwdReq();
                resetPwdReq.email = email;
                resetPwdReq.phone = phone;
                resetPwdReq.ticket = ticket;
                resetPwdReq.verificationCode = verificationCode;
                String publicKey = Key.PUBLIC_KEY;
                // The password is read from the view at submit time, so a retry sends whatever the
                // field holds then.
                resetPwdReq.password = AccountUtils.rsaEncrypt(view.getPassword(), publicKey);
                SetPwdActivity activity = getSetPwdActivity();
                ResetPwdCallback callback = new ResetPwdCallback(this, getSetPwdActivity(), BaseEncryptRes.class);
                NetworkRequester requester = new NetworkRequester(activity);
                resetPwdReq.clientId = SdkConfig.INSTANCE.appName;
                CipherParams session = AccountStore.Holder.INSTANCE.getCipherParams();
                // The callback gets the same CipherParams that built the body, so request and
                // response handling share one session.
                callback.cipherParams = session;
                Object body = CommReq.generateReq(activity, session, resetPwdReq);
                // 启用加密时使用加密接口
                if (AccountStore.Holder.INSTANCE.available) {
                    requester.fetch("/sdk/password/reset-crypt", body, callback);
                } else {
                    requester.fetch("/sdk/password/reset", body, callback);
                }
            } catch (Exception e) {
                e.printStackTrace();
                getSetPwdActivity().dismissLoading();
                getSetPwdActivity().showToast(getSetPwdActivity().getString(R.string.xn_net_unavailable));
            }
        } else {
            try {

                getSetPwdActivity().showLoading(getSetPwdActivity().getString(R.string.xn_loading));
                String publicKey = Key.PUBLIC_KEY;
                String ciphertext = AccountUtils.rsaEncrypt(view.getPassword(), publicKey);
                SetPwdActivity activity = getSetPwdActivity();
                NewPwdCallback callback = new NewPwdCallback(this, getSetPwdActivity(), BaseEncryptRes.class);
                HashMap<String, String> params = new HashMap<>();
                // The new-password body carries only the encrypted password; no account
                // identifiers are added on this path.
                params.put("password", ciphertext);
                CipherParams session = AccountStore.Holder.INSTANCE.getCipherParams();
                callback.cipherParams = session;
                Object body = CommReq.generateReq(activity, session, params);
                NetworkRequester requester = new NetworkRequester(activity);
                // 启用加密时使用加密接口
                if (AccountStore.Holder.INSTANCE.available) {
                    requester.fetch("/sdk/password/new-crypt", body, callback);
                } else {
                    requester.fetch("/sdk/password/new", body, callback);
                }
            } catch (Exception e) {
                e.printStackTrace();
                getSetPwdActivity().dismissLoading();
                getSetPwdActivity().showToast(getSetPwdActivity().getString(R.string.xn_net_unavailable));
            }
        }
    }
}
