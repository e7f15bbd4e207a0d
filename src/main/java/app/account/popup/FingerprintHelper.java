/*
 * Runs fingerprint authentication tied to an RSA private key from the Android keystore and turns a
 * successful scan into a bind or unbind request. startAuthentication builds a decrypting cipher
 * from the key stored under KEYSTORE_TP and hands it to FingerprintManager, and authCallback uses
 * that unlocked cipher on success. If the account store already holds an encrypted fingerprint
 * value, it is decrypted. Otherwise a new value is built from the account id plus a generated
 * suffix. The result goes to the presenter of the SafeCenterListener's activity.
 * isFingerprintEnrolled fetches and caches the manager, which startAuthentication relies on.
 */
package app.account.popup;

import android.app.Activity;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import app.account.center.ui.SafeCenterListener;
import app.account.email.AccountUtils;
import app.keystore.KeyStoreHelper;
import app.account.storage.AccountStore;

import com.transsion.xuanniao.account.model.data.AccountRes;

import java.security.PrivateKey;
import java.security.SecureRandom;

import javax.crypto.Cipher;

public class FingerprintHelper {
    public interface FingerprintListener {
    }

    /**
     * Set lazily by isFingerprintEnrolled; startAuthentication calls that first, so the field is
     * set before authenticate runs.
     */
    public FingerprintManager fingerprintManager;
    public FingerprintListener callback;
    public Activity activity;
    /**
     * One signal per helper, created in the constructor and passed to every authenticate call.
     */
    public CancellationSignal cancellationSignal;

    public FingerprintManager.AuthenticationCallback authCallback = new FingerprintManager.AuthenticationCallback() {
        @Override
        public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
            try {
                FingerprintManager.CryptoObject cryptoObject = result.getCryptoObject();
                Cipher cipher = cryptoObject.getCipher();
                // The stored value is Base64 text of ciphertext for the keystore RSA key; an empty
                // or missing value selects the new-value branch.
                String fingerprintCiphertext = AccountStore.Holder.INSTANCE.getFingerprint();
                String fingerprintEnter;
                // Without a stored value a new one is generated, otherwise the stored one is decrypted
                // with the cipher unlocked by the fingerprint
                if(TextUtils.isEmpty( fingerprintCiphertext )){
                    AccountRes account = AccountStore.Holder.INSTANCE.getAccount();
                    // With no saved account the prefix is an empty string, so the value is only
                    // the thread hash part and the random number.
                    fingerprintEnter = appendRandomSuffix(account==null?"":account.xuanniaoId);
                }else{
                    new KeyStoreHelper(activity);
                    // The stored text is Base64-decoded, decrypted with the cipher the scan
                    // authorised, and read as UTF-8.
                    fingerprintEnter = new String(cipher.doFinal(Base64.decode(fingerprintCiphertext, Base64.DEFAULT)), "UTF-8");
                }

                if (callback != null) {
                   // A checked fingerprint switch leads to unbinding with this value, an unchecked
                   // one to binding.
                   if (((SafeCenterListener) callback).activity.fingerprintSwitch.isChecked()) {
                       ((SafeCenterListener) callback).activity.presenter.unbindFinger(fingerprintEnter);
                   } else {
                       ((SafeCenterListener) callback).activity.presenter.bindFinger(fingerprintEnter);
                   }
                }
            } catch (Exception e) {
                // A failure in decoding, decryption or the casts is only printed, so neither bind
                // nor unbind runs.
                e.printStackTrace();
            }
        }

        // Errors, help hints and failed matches are only logged; none of them reaches the
        // callback.
        @Override
        public void onAuthenticationError(int errorCode, CharSequence errString) {
            Log.d("com.palm.id.log", "Fingerprint onAuthenticationError:" + errString);
        }

        @Override
        public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
            Log.d("com.palm.id.log", "Fingerprint onAuthenticationHelp:" + helpString);
        }

        @Override
        public void onAuthenticationFailed() {
            Log.d("com.palm.id.log", "Fingerprint 无法识别");
        }
    };

    public FingerprintHelper(Activity activity, FingerprintListener callback) {
        this.activity = activity;
        this.callback = callback;
        this.cancellationSignal = new CancellationSignal();
    }

    public boolean isFingerprintEnrolled() {
        if (fingerprintManager == null) {
            // Looked up from the application once and cached in the field for later calls.
            fingerprintManager = activity.getApplication().getSystemService(FingerprintManager.class);
        }
        return fingerprintManager.hasEnrolledFingerprints();
    }

    public void startAuthentication() {
        try {
            // When no fingerprint is enrolled nothing happens, and the caller gets no signal of
            // it.
            if (isFingerprintEnrolled()) {
                KeyStoreHelper keyStoreHelper = new KeyStoreHelper(activity);
                // The alias must already exist in the keystore; a null key makes cipher.init
                // throw, so the catch below logs it and no scan starts.
                PrivateKey privateKey = (PrivateKey) keyStoreHelper.keyStore.getKey("KEYSTORE_TP", null);
                Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                cipher.init(Cipher.DECRYPT_MODE, privateKey);
                FingerprintManager.CryptoObject cryptoObject = new FingerprintManager.CryptoObject(cipher);
                // A null handler makes FingerprintManager deliver the callbacks on the main
                // looper.
                fingerprintManager.authenticate(cryptoObject, cancellationSignal, 0, authCallback, null);
            }
        } catch (Exception e) {
            e.fillInStackTrace();
            Log.d("com.palm.id.log", "Fingerprint onAuthenticationError:" + e.getMessage());
        }
    }


    /**
     * Builds accountName followed by the current thread's hash code formatted to width 3 by
     * formatFixedWidth. Then it appends a random integer in the half-open range from random to
     * max, both bounds parsed from formatFixedWidth output for widths 7 and 8.
     */
    public String appendRandomSuffix(String accountName) {
        StringBuilder accountBuilder = new StringBuilder().append(accountName);
        accountBuilder.append( AccountUtils.formatFixedWidth(Thread.currentThread().hashCode()+"", 3));
        int random = Integer.parseInt( AccountUtils.formatFixedWidth("",7));
        int max = Integer.parseInt( AccountUtils.formatFixedWidth("",8));
        // nextDouble lies in [0,1), so the truncated product stays below max - random and the sum
        // stays below max.
        int result = (int) (new SecureRandom().nextDouble() * (max - random)) + random;
        accountBuilder.append(result + "" );
        return accountBuilder.toString();
    }
}
