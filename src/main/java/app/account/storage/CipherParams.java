/*
 * Groups a cipher transformation name with raw key and IV bytes, as built by
 * AccountStore.getCipherParams.
 */
package app.account.storage;

public class CipherParams {
    public final byte[] key;
    public final byte[] iv;
    public String name;

    public CipherParams(String name, byte[] key, byte[] iv) {
        this.name = name;
        this.key = key;
        this.iv = iv;
    }
}
