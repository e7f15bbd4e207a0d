/*
 * Prompts the signed-in user for their password, RSA-encrypts it and sends it for verification; on
 * success it asks the owning person-info screen to update the username. The dialog is built once
 * on first show and reused, and later shows only reopen it. A verification-limit end time is kept
 * in preferences and drives a countdown that writes the remaining time into the error view and
 * keeps confirm disabled. The error view, button and input state are recomputed together in
 * updateButtonState after each edit and each countdown step.
 */
package app.pwd.verify;

import app.account.center.ui.PersonInfoListener;
import app.account.email.AccountUtils;
import app.account.network.NetworkRequester;
import app.account.network.ResponseCallback;
import app.account.popup.CountdownHelper;
import app.account.prefs.AccountPrefs;
import app.account.prefs.PrefsHelper;
import app.account.storage.AccountStore;
import app.account.storage.CipherParams;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.transsion.widgetslib.dialog.PromptDialog;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.account.comm.mvpbase.BaseData;
import com.transsion.xuanniao.account.comm.widget.ErrorView;
import com.transsion.xuanniao.account.comm.widget.PasswordInput;
import com.transsion.xuanniao.account.model.data.BaseEncryptRes;
import com.transsion.xuanniao.account.model.data.CommReq;
import com.transsion.xuanniao.account.model.data.Key;
import com.transsion.xuanniao.account.pwd.view.SelectResetMethodActivity;

import java.util.HashMap;

import tech.palm.lib.athena.AthenaImpl;

/**
 * 验证已登录的账号的密码
 */
public class VerifyPwdDialog {

    /**
     * Built on the first show and reused afterwards; later calls only reopen it.
     */
    public PromptDialog dialog;
    /**
     * Looked up from the dialog after its first show() and then read by the show listener,
     * updateButtonState and verify.
     */
    public PasswordInput passwordInput;
    /**
     * Holds the last rejected password as a tag under R.id.passwordInput; updateButtonState
     * compares the input against it.
     */
    public ErrorView errorView;
    /**
     * Enabled only while the input is non-empty and no limit countdown runs.
     */
    public Button confirmButton;
    /**
     * Its running flag keeps the error shown and the confirm button disabled.
     */
    public CountdownHelper countdown;
    /**
     * Replaced on every show; network callbacks check it for null before touching the screen.
     */
    public Activity activity;
    /**
     * The cancel, failure and success paths cast this to PersonInfoListener, so it has to be one.
     */
    public Callback callback;

    public void show(Activity activity) {
        this.activity = activity;
        if (dialog == null) {
            // The positive button gets no builder listener; its click is set on the button itself
            // further down, where it dismisses the dialog and then calls verify.
            dialog = new PromptDialog.Builder(activity,R.style.dialog_soft_input)
                    .setView(R.layout.xn_verify_pwd_popup)
                    .setTitle(activity.getString(R.string.xn_modify_id_note))
                    .setPositiveButton(activity.getString(R.string.xn_confirm), null)
                    .setNegativeButton(activity.getString(R.string.xn_cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Cancel asks the owning screen to show its account again,
                                    // taken from its presenter.
                                    PersonInfoListener notify = (PersonInfoListener) callback;
                                    notify.activity.showAccount(notify.activity.presenter.account);
                                }
                            })
                    .setCanceledOnTouchOutside(false)
                    .create();

            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialogInterface) {
                    // The secure flag is turned on for the activity while the dialog shows and
                    // turned off again by the dismiss listener.
                    AccountUtils.setSecureFlag(VerifyPwdDialog.this.activity, true);


                    //保证每次弹出时，都让密码输入框获取焦点
                    passwordInput.getEdit().setFocusable(true);
                    passwordInput.getEdit().setFocusableInTouchMode(true);
                    passwordInput.getEdit().requestFocus();

                    //获取输入法管理器
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Asks for the keyboard implicitly so the password can be typed at once.
                    imm.showSoftInput(passwordInput.getEdit(), InputMethodManager.SHOW_IMPLICIT);
                }
            });
            dialog.show();

            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    AccountUtils.setSecureFlag(VerifyPwdDialog.this.activity, false);
                }
            });

            confirmButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            // Starts disabled; PwdTextWatcher and countdown updates enable it once there is text
            // and no running limit.
            confirmButton.setEnabled(false);
            passwordInput = dialog.findViewById(R.id.passwordInput);
            errorView  = dialog.findViewById(R.id.pwdErrorView);

            passwordInput.setPwdLogoVisible(View.GONE);
            dialog.findViewById(R.id.forgetPwd).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(VerifyPwdDialog.this.activity, SelectResetMethodActivity.class);
                    VerifyPwdDialog.this.activity.startActivityForResult(intent, 9001);
                }
            });

            confirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The dialog closes before the request is sent; every failure path reopens it
                    // through the callback.
                    dialog.dismiss();

                    verify();
                }
            });

            // Every edit re-evaluates the error visibility and the confirm button.
            passwordInput.passwordView.addTextChangedListener(new PwdTextWatcher());
        } else if (!dialog.isShowing()) {
            dialog.show();
        }

        // Restores a limit saved by an earlier failure under the key verify() writes; the default
        // 0 lies in the past, so startCountdown then starts nothing.
        SharedPreferences sp = activity.getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE);
        long endCountdown = sp.getLong("key_verify_pwd_limit", 0);
        startCountdown(endCountdown);
    }

    /**
     * Gives the password field focus again; the failure path calls it after reopening the dialog.
     */
    public void focusInput() {
        passwordInput.getEdit().setFocusable(true);
        passwordInput.getEdit().setFocusableInTouchMode(true);
        passwordInput.getEdit().requestFocus();
    }

    /**
     * Encrypts the typed password with Key.PUBLIC_KEY and posts it with a timestamp verifyId. On
     * success the owning screen updates its username; on any failure the dialog is reopened with
     * focus in the input.
     */
    public void verify() {
         try {
            ((BaseActivity) activity).showLoading(activity.getString(R.string.xn_loading));
            String encryptStr = AccountUtils.rsaEncrypt(passwordInput.getText(),
                    Key.PUBLIC_KEY);
            ResponseCallback callback = new ResponseCallback(activity, BaseEncryptRes.class) {
                @Override
                public void onRetry() {
                    if (VerifyPwdDialog.this.activity == null) {
                        return;
                    }
                    VerifyPwdDialog.this.verify();
                }

                @Override
                public void onFailure(BaseData errorData, String errorMsg) {
                    if (VerifyPwdDialog.this.activity == null) {
                        return;
                    }

                    // Reports the outcome: 0 with the server error code on failure, 1 with an
                    // empty string on success.
                    AthenaImpl.getInstance(VerifyPwdDialog.this.activity).verifyPasswordResult(0, String.valueOf(errorData.code));

                    ((BaseActivity) VerifyPwdDialog.this.activity).dismissLoading();

                    // 密码错误
                    if (errorData.code == 400003) {
                        // The rejected text is stored as a tag so the error stays only while the
                        // input still matches it; a rejected abc1 keeps it for abc1 and hides it
                        // for abc12 unless a countdown runs.
                        errorView.setVisibility(View.VISIBLE);
                        errorView.setErrorText(VerifyPwdDialog.this.activity.getString(R.string.xn_pwd_error));
                        errorView.setTag(R.id.passwordInput, passwordInput.getText());
                    } else if (errorData.code == 400411) {
                        // 验证受限，保存限制结束时间并开始倒计时
                        if (errorData.errorExtend != null) {
                            PrefsHelper sp = AccountPrefs.getInstance(VerifyPwdDialog.this.activity);
                            long endTime = errorData.errorExtend.getEndTime();
                            sp.beginEdit();
                            sp.editor.putLong("key_verify_pwd_limit", endTime);
                            sp.flush();

                            startCountdown(errorData.errorExtend.getEndTime());
                        }
                    } else {
                        super.onFailure(errorData, errorMsg);
                    }

                    // Every failure reopens the listener's dialog and refocuses it, including a
                    // limit reply without errorExtend, which saves nothing and starts no
                    // countdown.
                    PersonInfoListener notify =  (PersonInfoListener) VerifyPwdDialog.this.callback;
                    notify.dialog.show(notify.activity);

                    notify.dialog.focusInput();
                }

                @Override
                public void onSuccess(int code, Object object, String msg) {
                    if (VerifyPwdDialog.this.activity == null) {
                        return;
                    }

                    AthenaImpl.getInstance(VerifyPwdDialog.this.activity).verifyPasswordResult(1, "");
                    ((BaseActivity) VerifyPwdDialog.this.activity).dismissLoading();

                    // Unlike the cancel and failure paths, success checks the callback for null
                    // before casting it.
                    if (VerifyPwdDialog.this.callback != null) {
                        ((PersonInfoListener)VerifyPwdDialog.this.callback).activity.presenter.updateUsername();
                    }
                }
            };

            HashMap<String, String> map = new HashMap<>();
            map.put("password", encryptStr);
            // The current time in milliseconds serves as the request id and as the name on the
            // cipher parameters attached to the callback.
            String verifyId = String.valueOf(System.currentTimeMillis());
            map.put("verifyId", verifyId);

            CipherParams params = AccountStore.Holder.INSTANCE.getCipherParams();
            params.name = verifyId;
            callback.cipherParams = params;

            Object req = CommReq.generateReq(activity, params, map);
            NetworkRequester requester = new NetworkRequester(activity);
            // When AccountStore reports available the request goes to the crypt endpoint,
            // otherwise to the plain one.
            if (AccountStore.Holder.INSTANCE.available) {
                requester.fetch("/sdk/password/verify-crypt", req, callback);
            } else {
                requester.fetch("/sdk/password/verify", req, callback);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (activity != null) {
                ((BaseActivity) activity).dismissLoading();
                ((BaseActivity) activity).showToast(activity.getString(R.string.xn_net_unavailable));
            }
        }
    }

    /**
     * future is an absolute epoch time in milliseconds; with now at 5000 and future at 125000 the
     * countdown runs for 120000 ms. A time at or before now leaves any running countdown
     * untouched.
     */
    public void startCountdown(long future) {
        long millisInFuture = future - System.currentTimeMillis();
        if (millisInFuture <= 0) {
            return;
        }

        if (countdown != null) {
            countdown.stop();
        }

        countdown = new CountdownHelper(new CountdownHelper.CountdownListener() {
            @Override
            public void onTick(long tick) {
                updateLimit(true, tick);
            }

            @Override
            public void onFinish() {
                updateLimit(false, 0);
            }
        });
        countdown.durationMillis = millisInFuture;
        countdown.start();

    }

    /**
     * While limited, the error text shows the remaining time through formatDuration; when the
     * limit ends the tag is reset to -1 so an earlier rejected password no longer matches, and the
     * text is cleared.
     */
    public void updateLimit(boolean isLimit, long tick) {
        if (isLimit) {
            if (errorView != null) {
                errorView.setErrorText(((BaseActivity) activity).getFormattedString(
                        R.string.xn_pwd_limit, AccountUtils.formatDuration(tick)));
            }
        } else {
            if (errorView != null) {
                errorView.setTag(R.id.passwordInput, "-1");
                errorView.setErrorText("");
            }
        }

        updateButtonState();
    }

    /**
     * Shows the error while the input equals the tagged rejected text or a countdown runs, and
     * enables confirm only when the input is non-empty and no countdown runs, so an empty input
     * keeps confirm disabled even without a limit.
     */
    public final void updateButtonState() {
        //验证密码错误提示
        boolean showError =
                passwordInput.getText().equals(errorView.getTag(R.id.passwordInput))
                        || (countdown != null ? countdown.running : false);
        errorView.setVisibility(showError ? View.VISIBLE : View.GONE);

        //输入框不为空，计时器没有运行时，确认按钮可用
        boolean enable = !TextUtils.isEmpty(passwordInput.getText())
                && !(countdown != null ? countdown.running :false);
        confirmButton.setEnabled(enable);
    }


    /**
     * Only afterTextChanged acts, re-checking the error and the button after each edit.
     */
    public class PwdTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            updateButtonState();
        }

    }

    /**
     * Declares no methods; whatever is stored as the callback must also be a PersonInfoListener,
     * because the dialog casts it to that type.
     */
    public interface Callback {
    }

}
