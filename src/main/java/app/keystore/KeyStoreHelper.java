/*
 * Opens the Android key store and creates an RSA key pair for encryption and decryption under the
 * alias KEYSTORE_TP. It does this while a flag in AccountPrefs is unset or the key is missing (settings
 * restored on another device), and then sets and flushes that flag.
 */
package app.keystore;

import app.account.prefs.AccountPrefs;

import android.content.Context;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import java.security.KeyPairGenerator;
import java.security.KeyStore;

public class KeyStoreHelper {

    public KeyStore keyStore;

    public KeyStoreHelper(Context context) {
        try {
            keyStore = KeyStore.getInstance("AndroidKeyStore");
            // The AndroidKeyStore provider must be loaded, with a null parameter, before its
            // entries can be used.
            keyStore.load(null);
            AccountPrefs accountPrefs = AccountPrefs.getInstance(context);
            if (!accountPrefs.isKeyStoreInit() || !keyStore.containsAlias("KEYSTORE_TP")) {
                // Generation and the flag update share one try block. If generateKey throws, the
                // flag stays false and the next construction tries again.
                generateKey();
                accountPrefs.setKeyStoreInit(true);
                accountPrefs.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void generateKey() throws Exception {
        KeyPairGenerator keyGenerator = KeyPairGenerator.getInstance(KeyProperties.KEY_ALGORITHM_RSA, "AndroidKeyStore");
        KeyGenParameterSpec keyGenParameterSpec = new KeyGenParameterSpec.Builder("KEYSTORE_TP",
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA512)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1).build();
        keyGenerator.initialize(keyGenParameterSpec);
        keyGenerator.generateKeyPair();
    }
}
