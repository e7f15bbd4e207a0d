// Stand-in for the palm lib host table: the account host is the one given in the system property account.host.
package tech.palm.lib.net;

public class UrlHost {

    public static String getAccountHost() {
        return System.getProperty("account.host");
    }
}
