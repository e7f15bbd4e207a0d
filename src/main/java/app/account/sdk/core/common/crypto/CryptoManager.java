package app.account.sdk.core.common.crypto;

import app.account.storage.AccountStore;

/**
 * AccountStore under the name the password screens use: CryptoManager.Holder.instance is the store.
 */
public class CryptoManager extends AccountStore {
}
