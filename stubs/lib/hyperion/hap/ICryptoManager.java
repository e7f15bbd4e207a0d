// Stand-in for the hap key manager interface: key pairs by alias, public key export and signing.
package hyperion.hap;

public interface ICryptoManager {
    void generateKey(String alias, int type);

    byte[] exportKey(String alias);

    byte[] sign(String alias, byte[] data);
}
