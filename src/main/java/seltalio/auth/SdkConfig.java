package seltalio.auth;

import java.util.HashMap;

public class SdkConfig {
    public String appName = "seltalio";

    public SdkConfig() {
        new HashMap<>();
    }

    public static class SharedConfigHolder {
        public static SdkConfig config = new SdkConfig();
    }

}
