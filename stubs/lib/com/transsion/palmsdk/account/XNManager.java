// Stand-in for the Palm ID SDK account manager: holds the account provider the app registers for other apps.
package com.transsion.palmsdk.account;

import android.content.Context;

public class XNManager {
    public static final XNManager INSTANCE = new XNManager();

    public AccountProvider accountProvider;

    public static XNManager getInstance() {
        return INSTANCE;
    }

    public void setAccountProvider(AccountProvider provider) {
        accountProvider = provider;
    }

    public AccountProvider getAccountProvider() {
        return accountProvider;
    }

    public interface AccountProvider {
        void applyKey(Context context, String appName, boolean revoke);

        boolean isLogged(Context context);

        void refreshToken(Context context);

        void setToken(Context context, String token, String privateToken);

        String getAccountInfo(Context context);

        void silentLogin(Context context, String token);

        void silentLogout(Context context, boolean isLogout);
    }
}
