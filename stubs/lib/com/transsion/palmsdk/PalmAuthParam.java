// Stand-in for the Palm ID SDK authorization parameters that a calling app sends.
package com.transsion.palmsdk;

import java.util.HashMap;
import java.util.Map;

public class PalmAuthParam {
    public String appid;
    public String appSign;
    public String pkgName;
    public String redirectUri;
    public String scope;
    public String state;
    public boolean reqToken;

    public PalmAuthParam(String appid, String appSign, String pkgName, String redirectUri, String scope, String state, boolean reqToken) {
        this.appid = appid;
        this.appSign = appSign;
        this.pkgName = pkgName;
        this.redirectUri = redirectUri;
        this.scope = scope;
        this.state = state;
        this.reqToken = reqToken;
    }

    public String getAppid() {
        return appid;
    }

    public String getAppSign() {
        return appSign;
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getState() {
        return state;
    }

    public boolean isReqToken() {
        return reqToken;
    }

    // The OAuth parameters, in a new map the caller may add to
    public Map<String, String> toMap() {
        Map<String, String> map = new HashMap<>();
        put(map, "client_id", appid);
        put(map, "redirect_uri", redirectUri);
        put(map, "scope", scope);
        put(map, "state", state);
        return map;
    }

    private static void put(Map<String, String> map, String key, String value) {
        if (value != null) {
            map.put(key, value);
        }
    }
}
