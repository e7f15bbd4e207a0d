/*
 * Persists account data as strings in the key-value store from StoreManagerLite: the account and
 * the config (tokens, key-upload flag) as Gson JSON and the fingerprint as raw text. It also
 * creates a signature key in the crypto manager on first use and exports it either as Base64 or as
 * a SHA-256 hex digest. backend is non-null only if a context was available at construction, and
 * every method checks it first, doing nothing or returning null, "" or false when it is absent.
 * Holder gives one shared instance.
 */
package app.account.storage;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.transsion.palmsdk.PalmID;
import com.transsion.xuanniao.account.model.data.AccountRes;
import com.transsion.xuanniao.account.model.data.Config;

import hyperion.hap.CryptoManagerLite;
import hyperion.hap.ICryptoManager;
import hyperion.hap.IStoreManager;
import hyperion.hap.StoreManagerLite;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

public class AccountStore {

    /**
     * Set to true together with backend, so the two change in step.
     */
    public boolean available = false;
    public StoreBackend backend;
    public CipherParams cipherParams;

    public AccountStore() {
        Context context = PalmID.getContext();
        if (context != null) {
            available = true;
            backend = new AndroidStoreBackend(context);
        }
    }

    /**
     * Creates a random 16-byte IV and a fresh AES key on first call and caches them for this
     * instance only; nothing is persisted, so a new process gets new values, and the key bytes
     * stay null if AES is unavailable.
     */
    public CipherParams getCipherParams() {
        if (cipherParams == null) {
            byte[] iv = new byte[16];
            SecureRandom random = new SecureRandom();
            random.nextBytes(iv);
            String name = "AES/CBC/PKCS5Padding";
            byte[] secretKey = null;
            try {
                KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
                SecretKey key = keyGenerator.generateKey();
                secretKey = key.getEncoded();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            cipherParams = new CipherParams(name,secretKey,iv);
        }
        return cipherParams;
    }

    /**
     * The JVM initializes Holder on the first access to INSTANCE, so the store is created lazily
     * and only once.
     */
    public static class Holder {
        public static AccountStore INSTANCE = new AccountStore();
    }

    private static final String KEY_ACCOUNT = "account";
    private static final String KEY_CONFIG = "config";
    private static final String KEY_FINGERPRINT = "fingerprint";

    public void saveAccount(AccountRes accountRes) {
        if (accountRes != null && backend != null) {
            String key = KEY_ACCOUNT;
            String value = new Gson().toJson(accountRes);
            // AndroidStoreBackend is the only backend type this class constructs, so the cast
            // holds.
            Context context = ((AndroidStoreBackend) backend).context;
            IStoreManager storeMgr = StoreManagerLite.Companion.getInstance(context.getApplicationContext());
            storeMgr.saveString(key, value);
        }
    }

    public AccountRes getAccount() {
        if (backend != null) {
            String key = KEY_ACCOUNT;
            Context context = ((AndroidStoreBackend) backend).context;
            IStoreManager storeMgr = StoreManagerLite.Companion.getInstance(context.getApplicationContext());
            String res = storeMgr.loadString(key);
            if (!TextUtils.isEmpty(res)) {
                // Returns null when nothing is stored or the stored string is empty.
                return new Gson().fromJson(res, AccountRes.class);
            }
        }
        return null;
    }

    /**
     * Read-modify-write of the whole config: with {token A, refreshToken R} stored, saveToken("B")
     * writes {token B, refreshToken R}; without a backend the new value is dropped.
     */
    public void saveToken(String token) {
        Config config = getConfig();
        if (config == null) {
            config = new Config();
        }
        config.token = token;
        if (backend != null) {
            String key = KEY_CONFIG;
            String value = new Gson().toJson(config);
            Context context = ((AndroidStoreBackend) backend).context;
            IStoreManager storeMgr = StoreManagerLite.Companion.getInstance(context.getApplicationContext());
            storeMgr.saveString(key, value);
        }
    }

    public void saveRefreshToken(String refreshToken) {
        Config config = getConfig();
        if (config == null) {
            config = new Config();
        }
        config.refreshToken = refreshToken;
        if (backend != null) {
            String key = KEY_CONFIG;
            String value = new Gson().toJson(config);
            Context context = ((AndroidStoreBackend) backend).context;
            IStoreManager storeMgr = StoreManagerLite.Companion.getInstance(context.getApplicationContext());
            storeMgr.saveString(key, value);
        }
    }

    public String getToken() {
        Config config = getConfig();
        if (config != null) {
            return config.token;
        }
        // "" only when no config exists; a stored config with no token yields null.
        return "";
    }

    public String getRefreshToken() {
        Config config = getConfig();
        if (config != null) {
            return config.refreshToken;
        }
        return "";
    }

    /**
     * config must be non-null because its fields are read; if only one of its tokens is null,
     * nothing is copied, so the null one replaces the stored value.
     */
    public void saveConfig(Config config) {
        Config stored = getConfig();
        // A config saved without tokens (after apply-key) keeps the stored ones.
        if (stored != null && config.token == null && config.refreshToken == null) {
            config.token = stored.token;
            config.refreshToken = stored.refreshToken;
        }
        if (backend != null) {
            String value = new Gson().toJson(config);
            Context context = ((AndroidStoreBackend) backend).context;
            IStoreManager storeMgr = StoreManagerLite.Companion.getInstance(context.getApplicationContext());
            storeMgr.saveString(KEY_CONFIG, value);
        }
    }

    public Config getConfig() {
        if (backend != null) {
            String key = KEY_CONFIG;
            Context context = ((AndroidStoreBackend) backend).context;
            IStoreManager storeMgr = StoreManagerLite.Companion.getInstance(context.getApplicationContext());
            String res = storeMgr.loadString(key);
            if (!TextUtils.isEmpty(res)) {
                return new Gson().fromJson(res, Config.class);
            }
        }
        return null;
    }

    public void saveFingerprint(String fingerprint) {
        if (backend != null) {
            String key = KEY_FINGERPRINT;
            String value = fingerprint;
            Context context = ((AndroidStoreBackend) backend).context;
            IStoreManager storeMgr = StoreManagerLite.Companion.getInstance(context.getApplicationContext());
            storeMgr.saveString(key, value);
        }
    }

    public String getFingerprint() {
        if (backend != null) {
            String key = KEY_FINGERPRINT;
            Context context = ((AndroidStoreBackend) backend).context;
            IStoreManager storeMgr = StoreManagerLite.Companion.getInstance(context.getApplicationContext());
            return storeMgr.loadString(key);
        }
        return "";
    }

    public boolean isKeyUploaded() {
        Config config = getConfig();
        if (config != null) {
            // false both when the flag was never set and when no config exists.
            return config.isKeyUploaded;
        }
        return false;
    }

    /**
     * 获取 SignatureKey 的 SHA256hash值
     * @param context context
     * @return value
     */
    public String getSignatureHash(Context context) {
        // Produces 64 lowercase hex characters; returns "" when there is no backend or SHA-256 is
        // unavailable.
        if (backend != null) {
            ICryptoManager cryptoMgr = CryptoManagerLite.Companion.getInstance(context.getApplicationContext());
            getSignatureKeyBase64(context); // creates the signature key on first use
            byte[] encoded = cryptoMgr.exportKey("signatureAlias");
            String SignatureHash = "";
            try {
                MessageDigest md = MessageDigest.getInstance("SHA-256");
                md.update(encoded);
                byte[] digest = md.digest();
                StringBuffer hexString = new StringBuffer();
                for (int i = 0; i < digest.length; i++) {
                    // Masking with 0xFF drops sign extension, so byte -1 becomes "ff"; a
                    // single-digit result such as "a" is padded to "0a" below.
                    String hex = Integer.toHexString(0xFF & digest[i]);
                    if (hex.length() == 1) {
                        hexString.append('0');
                    }
                    hexString.append(hex);
                }
                SignatureHash = hexString.toString();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            return SignatureHash;
        }
        return "";
    }

    /**
     * Returns null without a backend, unlike getSignatureHash, which returns "" in that case.
     */
    public String getSignatureKeyBase64(Context context) {
        if (backend != null) {
            ICryptoManager cryptoMgr = CryptoManagerLite.Companion.getInstance(context.getApplicationContext());
            // create the signature key on first use
            if (cryptoMgr.exportKey("signatureAlias") == null) {
                cryptoMgr.generateKey("signatureAlias", 1061);
            }

            byte[] encoded = cryptoMgr.exportKey("signatureAlias");

            String SignatureKey = "";
            if (encoded != null) {
                // NO_WRAP keeps the Base64 text on one line with no line breaks.
                SignatureKey = Base64.encodeToString(encoded, Base64.NO_WRAP);
            }
            return SignatureKey;
        }
        return null;
    }
}
