// Stand-in for the hap secure store interface: strings saved and loaded by key.
package hyperion.hap;

public interface IStoreManager {
    void saveString(String key, String value);

    String loadString(String key);
}
