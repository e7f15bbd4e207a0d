package app.account.sdk.core.common.crypto;

import app.account.storage.CipherParams;

/**
 * The CipherParams that AccountStore hands out, under the name the password screens use.
 */
public class CryptoSession extends CipherParams {
    public CryptoSession(String name, byte[] key, byte[] iv) {
        super(name, key, iv);
    }
}
