/*
 * Security center screen that shows the account's masked phone, email, emergency contact and
 * password state, and routes each change through a password check. Tapping a row opens
 * VerifyPwdActivity with a short source code and an odd request code; onActivityResult turns a
 * successful check into the matching management screen, launched with the next even code. When
 * that screen returns OK, the account is re-read from AccountStore and the rows are redrawn. The
 * fingerprint row either asks to turn fingerprint login off, sends the user to enrol a
 * fingerprint, or checks the password before FingerprintHelper starts authentication. The
 * presenter holds the account and emergency contact that all these paths read and write.
 */
package com.transsion.xuanniao.account.center.view;

import account.presenter.view.EmergencyView;
import account.presenter.view.SafeCenterPresenter;
import app.account.center.ui.SafeCenterListener;
import app.account.center.ui.EmptyClickListener;
import app.account.center.ui.CloseSetClickListener;
import app.account.email.AccountUtils;
import app.account.storage.AccountStore;
import app.account.popup.DismissClickListener;
import app.account.popup.BiometricEnrollClickListener;
import app.account.popup.FingerprintHelper;
import app.account.popup.DebouncedClickListener;
import app.keystore.KeyStoreHelper;
import app.account.provider.AccountNotifier;
import app.account.provider.ProviderUris;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.BidiFormatter;
import android.text.TextDirectionHeuristics;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.transsion.widgetslib.dialog.PromptDialog;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.bind.contact.view.ManageEmergencyContactActivity;
import com.transsion.xuanniao.account.bind.email.view.ManageEmailActivity;
import com.transsion.xuanniao.account.bind.phone.view.ManagePhoneActivity;
import com.transsion.xuanniao.account.bind.third.view.TripartiteListActivity;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.account.comm.widget.XNSwitch;
import com.transsion.xuanniao.account.model.data.AccountRes;
import com.transsion.xuanniao.account.model.data.EmergencyListRes;
import com.transsion.xuanniao.account.pwd.view.SetPwdActivity;
import com.transsion.xuanniao.account.pwd.view.VerifyPwdActivity;

import java.security.PublicKey;
import java.util.HashMap;

import javax.crypto.Cipher;

import tech.palm.lib.athena.AthenaImpl;

/**
 * 安全中心
 */
public class SafeCenterActivity extends BaseActivity implements EmergencyView {

    /**
     * Request codes for the management screens opened after a successful password check. Each is
     * one above the literal code of its verification step (1001→1002, 1003→1004, 1005→1006,
     * 1007→1008). onActivityResult tests 1001 before these fields, so setting a field to one of
     * the literal codes would send its result to the earlier branch.
     */
    public int changePhoneRequest = 1002;
    public int changeEmailRequest = 1004;
    public int emergencyRequest = 1006;
    public int thirdPartyRequest = 1008;
    public static int lastRequestCode;
    /**
     * Holds the current AccountRes and emergency contact. Every click handler and result branch
     * reads it, so it must be created before any listener is attached.
     */
    public SafeCenterPresenter presenter;
    /**
     * Starts true so showEmergency calls accountSecurityShow only once per activity instance.
     */
    public boolean firstShow = true;
    /**
     * Checked state mirrors whether fingerprint login is on. The click handler reads it to choose
     * between the close dialog and the enable flow.
     */
    public XNSwitch fingerprintSwitch;
    public BidiFormatter bidiFormatter;
    public FingerprintHelper fingerprintHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xn_activity_safe_center);
        presenter = new SafeCenterPresenter();
        presenter.setActivity(SafeCenterActivity.this);
        // The account arrives as a Serializable extra. If it is missing or of another type, the
        // presenter keeps no account and refreshAccountInfo below draws nothing.
        Object accountObject = getIntent().getSerializableExtra("account");
        if (accountObject instanceof AccountRes) {
            presenter.setAccount((AccountRes) accountObject);
        }
        getActionBar().setTitle(getString(R.string.xn_safe_center));
        getActionBar().setDisplayHomeAsUpEnabled(true);
        findViewById(R.id.phoneL).setOnClickListener(new SafeCenterClickListener());
        findViewById(R.id.emailL).setOnClickListener(new SafeCenterClickListener());
        findViewById(R.id.emergencyContactL).setOnClickListener(new SafeCenterClickListener());
        findViewById(R.id.pwdL).setOnClickListener(new SafeCenterClickListener());
        findViewById(R.id.thirdL).setOnClickListener(new SafeCenterClickListener());
        // The extra defaults to true, so both rows stay visible unless a caller passes false
        // explicitly.
        if (!getIntent().getBooleanExtra("showTPLogin", true)) {
            findViewById(R.id.loginML).setVisibility(View.GONE);
            findViewById(R.id.thirdL).setVisibility(View.GONE);
        }
        fingerprintSwitch = findViewById(R.id.fingerprintSwitch);
        // Initial switch state comes from the presenter rather than from the view, so it matches
        // the stored fingerprint setting on every launch.
        fingerprintSwitch.setChecked(presenter.hasFingerprint());
        // The helper's callback is a SafeCenterListener wrapping this activity. The 101 result
        // branch casts it back to reach the activity.
        fingerprintHelper = new FingerprintHelper(this, new SafeCenterListener(this));
        findViewById(R.id.fingerprintL).setOnClickListener(new SafeCenterClickListener());
        bidiFormatter = BidiFormatter.getInstance();
        refreshAccountInfo(presenter.getAccount());
        // Emergency contact data is loaded asynchronously through the presenter. Its row is filled
        // in when the presenter calls showEmergency.
        presenter.loadEmergencyContacts();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * One instance is attached to each row. Clicks are dispatched by view id, and
     * DebouncedClickListener routes them to onDebouncedClick.
     */
    public class SafeCenterClickListener extends DebouncedClickListener {
        public final SafeCenterActivity activity = SafeCenterActivity.this;

        @Override
        public void onDebouncedClick(View v) {
            // The five account rows share one pattern. If a password exists, open
            // VerifyPwdActivity with a source code (BP, BE, BC, CP, BT), the operation label, the
            // username and an odd request code. Otherwise show the set-password dialog instead.
            if (v.getId() == R.id.phoneL) {
                AthenaImpl.getInstance(activity).bindPhoneCl();
                if (presenter.hasPassword()) {
                    Intent intent = new Intent(activity, VerifyPwdActivity.class);
                    intent.putExtra("source", "BP");
                    intent.putExtra("havePhoneOrEmail", presenter.hasContactInfo());
                    intent.putExtra("operation", R.string.xn_bind_phone);
                    intent.putExtra("accountId", presenter.getUsername());
                    // 1001 comes back to onActivityResult, which then opens ManagePhoneActivity.
                    startActivityForResult(intent, 1001);
                } else {
                    AccountUtils.showSetPasswordDialog(activity, getString(R.string.xn_safe_set_pwd_tips), "security");
                }
            } else if (v.getId() == R.id.emailL) {
                AthenaImpl.getInstance(activity).bindMailCl();
                if (presenter.hasPassword()) {
                    Intent intent = new Intent(activity, VerifyPwdActivity.class);
                    intent.putExtra("source", "BE");
                    intent.putExtra("havePhoneOrEmail", presenter.hasContactInfo());
                    intent.putExtra("operation", R.string.xn_bind_email);
                    intent.putExtra("accountId", presenter.getUsername());
                    startActivityForResult(intent, 1003);
                } else {
                    AccountUtils.showSetPasswordDialog(activity, getString(R.string.xn_safe_set_pwd_tips), "security");
                }
            } else if (v.getId() == R.id.emergencyContactL) {
                AthenaImpl.getInstance(activity).emergencyInformationCl();
                if (presenter.hasPassword()) {
                    Intent intent = new Intent(activity, VerifyPwdActivity.class);
                    intent.putExtra("source", "BC");
                    intent.putExtra("havePhoneOrEmail", presenter.hasContactInfo());
                    intent.putExtra("operation", R.string.xn_add_to_account);
                    intent.putExtra("accountId", presenter.getUsername());
                    startActivityForResult(intent, 1005);
                } else {
                    AccountUtils.showSetPasswordDialog(activity, getString(R.string.xn_safe_set_pwd_tips), "security");
                }
            } else if (v.getId() == R.id.pwdL) {
                AthenaImpl.getInstance(activity).modifyPasswordCl();
                if (presenter.hasPassword()) {
                    Intent intent = new Intent(activity, VerifyPwdActivity.class);
                    intent.putExtra("havePhoneOrEmail", presenter.hasContactInfo());
                    intent.putExtra("source", "CP");
                    intent.putExtra("operation", R.string.xn_pwd_change);
                    intent.putExtra("accountId", presenter.getUsername());
                    startActivityForResult(intent, 1009);
                } else {
                    AccountUtils.showSetPasswordDialog(activity, getString(R.string.xn_safe_set_pwd_tips), "security");
                }
            } else if (v.getId() == R.id.thirdL) {
                AthenaImpl.getInstance(activity).addAccountCl();
                if (presenter.hasPassword()) {
                    Intent intent = new Intent(activity, VerifyPwdActivity.class);
                    intent.putExtra("source", "BT");
                    intent.putExtra("havePhoneOrEmail", presenter.hasContactInfo());
                    intent.putExtra("operation", R.string.xn_bind_third);
                    intent.putExtra("accountId", presenter.getUsername());
                    startActivityForResult(intent, 1007);
                } else {
                    AccountUtils.showSetPasswordDialog(activity, getString(R.string.xn_safe_set_pwd_tips), "security");
                }
            } else if (v.getId() == R.id.fingerprintL) {
                // A checked switch means fingerprint login is on, so the tap offers to turn it off
                // behind a confirmation dialog.
                if (fingerprintSwitch.isChecked()) {
                    new PromptDialog.Builder(activity, R.style.dialog_soft_input).
                            setTitle(getString(R.string.xn_fingerprint_close_title)).
                            setMessage(getString(R.string.xn_fingerprint_close_note)).
                            setPositiveButton(getString(R.string.xn_close), new CloseSetClickListener(SafeCenterActivity.this)).
                            setNegativeButton(getString(R.string.xn_cancel), new EmptyClickListener(activity)).
                            show();
                } else if (fingerprintHelper.isFingerprintEnrolled()) {
                    verifyPasswordForFingerprint(SafeCenterActivity.this);
                } else {
                    // 系统未录入指纹，提示去设置
                    FingerprintHelper helper = fingerprintHelper;
                    new PromptDialog.Builder(helper.activity, R.style.dialog_soft_input).
                            setTitle(helper.activity.getString(R.string.xn_fingerprint_not_set)).
                            setMessage(helper.activity.getString(R.string.xn_fingerprint_set_note)).
                            setPositiveButton(helper.activity.getString(R.string.xn_set), new BiometricEnrollClickListener(helper)).
                            setNegativeButton(helper.activity.getString(R.string.xn_not_set_pwd), new DismissClickListener(helper)).
                            show();
                }
            }
        }
    }

    /**
     * Static and taking the activity explicitly so it can be called both from the click handler
     * and from the 101 branch, which gets the activity back from the fingerprint callback. It uses
     * the same password-or-set-password pattern as the rows, with source SF and request 1010.
     */
    public static void verifyPasswordForFingerprint(SafeCenterActivity activity) {
        if (activity.presenter.hasPassword()) {
            Intent intent = new Intent(activity, VerifyPwdActivity.class);
            intent.putExtra("havePhoneOrEmail", activity.presenter.hasContactInfo());
            intent.putExtra("source", "SF");
            intent.putExtra("operation", R.string.xn_fingerprint_bind);
            intent.putExtra("accountId", activity.presenter.getUsername());
            activity.startActivityForResult(intent, 1010);
        } else {
            AccountUtils.showSetPasswordDialog(activity,
                    activity.getString(R.string.xn_safe_set_pwd_tips), "security");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results arrive in pairs. A verification code (1001, 1003, 1005, 1007, 1009, 1010) leads
        // to the next step, and a management code refreshes the screen. In every branch except
        // 101, a result other than RESULT_OK does nothing.
        if (requestCode == 1001) {
            if (resultCode == RESULT_OK) {
                AthenaImpl.getInstance(this).bindShow("SC",
                        "phone",
                        AccountUtils.getNonEmptyFlag(presenter.getAccount() != null ? presenter.getAccount().phone : ""));
                Intent intent = new Intent(this, ManagePhoneActivity.class);
                intent.putExtra("phone", presenter.getAccount() != null ? presenter.getAccount().phone : "");
                intent.putExtra("accountId", presenter.getUsername());
                startActivityForResult(intent, changePhoneRequest);
            }
        } else if (requestCode == changePhoneRequest || requestCode == thirdPartyRequest) {
            if (resultCode == RESULT_OK) {
                AccountNotifier.notifyAccountChanged(this, ProviderUris.settingUri, null);
                presenter.setAccount(AccountStore.Holder.INSTANCE.getAccount());
                refreshAccountInfo(presenter.getAccount());
            }
        } else if (requestCode == changeEmailRequest) {
            if (resultCode == RESULT_OK) {
                AccountNotifier.notifyAccountChanged(this, ProviderUris.settingUri, null);
                presenter.setAccount(AccountStore.Holder.INSTANCE.getAccount());
                refreshAccountInfo(presenter.getAccount());
            }
        } else if (requestCode == 1003) {
            if (resultCode == RESULT_OK) {
                AthenaImpl.getInstance(this).bindShow("SC",
                        "email",
                        AccountUtils.getNonEmptyFlag(presenter.getAccount() != null ? presenter.getAccount().email : ""));
                Intent intent = new Intent(this, ManageEmailActivity.class);
                intent.putExtra("email", presenter.getAccount() != null ? presenter.getAccount().email : "");
                intent.putExtra("accountId", presenter.getUsername());
                startActivityForResult(intent, changeEmailRequest);
            }
        } else if (requestCode == 1005) {
            if (resultCode == RESULT_OK) {
                Intent intent = new Intent(this, ManageEmergencyContactActivity.class);
                // Passes the presenter's current contact, which may be null if it has not loaded
                // yet.
                intent.putExtra("emergency", presenter.getEmergencyContact());
                intent.putExtra("accountId", presenter.getUsername());
                startActivityForResult(intent, emergencyRequest);
            }
        } else if (requestCode == emergencyRequest) {
            // Only a Serializable Emergency in the returned data replaces the contact. A missing
            // intent or another type leaves the row unchanged.
            if (resultCode == RESULT_OK && data != null) {
                Object emergencyObject = data.getSerializableExtra("emergency");
                if (emergencyObject instanceof EmergencyListRes.Emergency) {
                    presenter.setEmergencyContact((EmergencyListRes.Emergency) emergencyObject);
                    showEmergency(presenter.getEmergencyContact());
                }
            }
        } else if (requestCode == 1007) {
            if (resultCode == RESULT_OK) {
                Intent intent = new Intent(this, TripartiteListActivity.class);
                intent.putExtra("havePhoneOrEmail", presenter.hasContactInfo());
                intent.putExtra("accountId", presenter.getUsername());
                startActivityForResult(intent, thirdPartyRequest);
            }
        } else if (requestCode == 1009) {
            // SetPwdActivity is started without a result code, so nothing on this screen refreshes
            // when it closes.
            if (resultCode == RESULT_OK) {
                Intent intent = new Intent(this, SetPwdActivity.class);
                intent.putExtra("pwdChange", true);
                startActivity(intent);
            }
        } else if (requestCode == 9001) {
            // A password was just set, so existPassword is forced true and saved. The pwd row
            // label then switches from set to change. If the account is null, the null value is
            // passed through to saveAccount and refreshAccountInfo.
            if (resultCode == RESULT_OK) {
                if (presenter.getAccount() != null) {
                    presenter.getAccount().existPassword = true;
                }
                AccountStore.Holder.INSTANCE.saveAccount(presenter.getAccount());
                refreshAccountInfo(presenter.getAccount());
            }
        } else if (requestCode == 101) {
            if (fingerprintHelper != null) {
                Log.d("com.palm.id.log", "requestCode:" + requestCode + " resultCode:" + resultCode);
                if (resultCode != RESULT_CANCELED) {
                    boolean fingerprintEnrolled = fingerprintHelper.isFingerprintEnrolled();
                    if (fingerprintEnrolled) {
                        if (fingerprintHelper.callback != null) {
                            // The cast holds because onCreate installed a SafeCenterListener as
                            // the helper's callback.
                            SafeCenterListener listener = (SafeCenterListener) fingerprintHelper.callback;
                            verifyPasswordForFingerprint(listener.activity);
                        }
                    }
                }
            }
        } else if (requestCode == 1010) {
            // The password was verified for fingerprint binding, so the helper starts the
            // fingerprint authentication.
            if (resultCode == RESULT_OK) {
                fingerprintHelper.startAuthentication();
            }
        } else if (requestCode == 1011) {
            if (resultCode == RESULT_OK) {
                fingerprintHelper.startAuthentication();
            }
        }
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * A null account leaves all three rows as they are. Otherwise the phone and email are masked
     * and wrapped as left-to-right text, so digits and addresses keep their order in right-to-left
     * locales; an empty value shows the unbound label.
     */
    public void refreshAccountInfo(AccountRes account) {
        if (account != null) {
            TextView phoneT = findViewById(R.id.phone);
            if (TextUtils.isEmpty(account.phone)) {
                phoneT.setText(getString(R.string.xn_unbind));
            } else {
                phoneT.setText(bidiFormatter.unicodeWrap(AccountUtils.maskPhone(account.phone), TextDirectionHeuristics.LTR));
            }
            TextView emailT = findViewById(R.id.email);
            if (TextUtils.isEmpty(account.email)) {
                emailT.setText(getString(R.string.xn_unbind));
            } else {
                emailT.setText(bidiFormatter.unicodeWrap(AccountUtils.maskEmail(account.email), TextDirectionHeuristics.LTR));
            }
            TextView pwdLabelT = findViewById(R.id.pwdLabel);
            pwdLabelT.setText(account.existPassword ? getString(R.string.xn_pwd_change) : getString(R.string.xn_set_pwd));
        }
    }

    @Override
    public void showEmergency(EmergencyListRes.Emergency emergency) {
        // A null contact shows the unbound label. A contact with a phone shows the masked phone,
        // and otherwise its email. If both are empty, the previous text stays.
        TextView emergencyT = findViewById(R.id.emergencyContact);
        if (emergency != null) {
            if (!TextUtils.isEmpty(emergency.phone)) {
                emergencyT.setText(bidiFormatter.unicodeWrap(AccountUtils.maskPhone(emergency.phone), TextDirectionHeuristics.LTR));
            } else if (!TextUtils.isEmpty(emergency.email)) {
                emergencyT.setText(bidiFormatter.unicodeWrap(AccountUtils.maskEmail(emergency.email), TextDirectionHeuristics.LTR));
            }
        } else {
            emergencyT.setText(getString(R.string.xn_unbind));
        }
        // First call only: report which security items are set as a JSON map. For example, with a
        // phone, no email, an emergency contact and a password, the keys are PN=1, EM=0, EC=1,
        // PW=1. With no account, an empty string is reported instead.
        if (firstShow) {
            AthenaImpl instance = AthenaImpl.getInstance(this);
            AccountRes account = presenter.getAccount();
            int hasEmergency = emergency != null ? 1 : 0;
            String securityArg;
            if (account != null) {
                HashMap<String, Integer> map = new HashMap<>();
                Gson gson = new Gson();
                map.put("PN", !TextUtils.isEmpty(account.phone) ? 1 : 0);
                map.put("EM", !TextUtils.isEmpty(account.email) ? 1 : 0);
                map.put("EC", hasEmergency);
                map.put("PW", account.existPassword ? 1 : 0);
                securityArg = gson.toJson(map);
            } else {
                securityArg = "";
            }
            instance.accountSecurityShow(securityArg);
            firstShow = false;
        }
    }

    @Override
    public void onFingerprintBound(String finger) {
        try {
            KeyStoreHelper keyStoreHelper = new KeyStoreHelper(this);
            AccountStore store = AccountStore.Holder.INSTANCE;
            // 用密钥库中的公钥加密后保存
            PublicKey publicKey = keyStoreHelper.keyStore.getCertificate("KEYSTORE_TP").getPublicKey();
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            store.saveFingerprint(Base64.encodeToString(cipher.doFinal(finger.getBytes("UTF-8")), Base64.DEFAULT));
            fingerprintSwitch.setChecked(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFingerprintUnbound() {
        AccountStore.Holder.INSTANCE.saveFingerprint("");
        fingerprintSwitch.setChecked(false);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved when there is no account. When there is one, the emergency contact is
        // saved as well, even if it is null.
        if (presenter != null && presenter.getAccount() != null) {
            outState.putSerializable("account", presenter.getAccount());
            outState.putSerializable("emergency", presenter.getEmergencyContact());
        }
    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The account is restored and redrawn. The emergency contact is only put back into the
        // presenter, and its row text is set by showEmergency.
        if (presenter != null) {
            if (savedInstanceState.containsKey("account")) {
                presenter.setAccount((AccountRes) savedInstanceState.getSerializable("account"));
                refreshAccountInfo(presenter.getAccount());
            }
            if (savedInstanceState.containsKey("emergency")) {
                presenter.setEmergencyContact((EmergencyListRes.Emergency) savedInstanceState.getSerializable("emergency"));
            }
        }
    }
}
