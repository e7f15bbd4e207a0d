/*
 * Process-wide holder for the SDK's app name, exposed through static INSTANCE.
 */
package seltalio.auth;

public class SdkConfig {
    public String appName = "seltalio";

    public SdkConfig() {
    }

    public static SdkConfig INSTANCE = new SdkConfig();

}
