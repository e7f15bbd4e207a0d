// Stand-in for the GSLB domain resolver: no alternate domains, so a url resolves to itself.
package com.transsion.gslb;

public class GslbSdk {

    public static String getDomain(String url, boolean useCache) {
        return url;
    }
}
