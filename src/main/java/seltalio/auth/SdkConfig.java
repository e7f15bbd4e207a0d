package seltalio.auth;

public class SdkConfig {
    public String appName = "seltalio";
    // The name login and password requests read appName by; whoever sets appName sets it too.
    public String clientId = appName;

    public SdkConfig() {
    }

    public static SdkConfig INSTANCE = new SdkConfig();

}
