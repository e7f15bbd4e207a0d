// Stand-in for the palm lib server mode switch (2 = test server); the host itself comes from UrlHost.
package tech.palm.lib.net;

public class BaseModeApp {
    public static int MODE;
}
