package seltalio.auth;

public class SdkConfig {
    public String appName = "seltalio";
    // The name login and password requests read appName by; whoever sets appName sets it too.
    public String clientId = appName;

    public SdkConfig() {
    }

    // The one config is made here; the holders are the other names callers reach it by.
    public static SdkConfig INSTANCE = new SdkConfig();

    public static class SharedConfigHolder {
        public static SdkConfig config = SdkConfig.INSTANCE, instance = config, INSTANCE = config;
    }

    public static class Holder {
        public static SdkConfig INSTANCE = SdkConfig.INSTANCE;
    }

    public static class Settings {
        public static SdkConfig instance = SdkConfig.INSTANCE;
    }

}
