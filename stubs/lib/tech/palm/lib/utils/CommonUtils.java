// Stand-in for the palm lib common utils: system properties read through android.os.SystemProperties.
package tech.palm.lib.utils;

public class CommonUtils {

    public static String SystemPropertiesGet(String key) {
        try {
            return (String) Class.forName("android.os.SystemProperties").getMethod("get", String.class).invoke(null, key);
        } catch (Exception e) {
            return "";
        }
    }
}
