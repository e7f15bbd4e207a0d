// Stand-in for the Palm ID SDK entry: the application context of the app the SDK runs in.
package com.transsion.palmsdk;

import android.content.Context;

public class PalmID {
    // Set by whoever starts the app when the running application cannot be found
    public static Context context;

    public static Context getContext() {
        try {
            Context app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            if (app != null) {
                return app;
            }
        } catch (Exception ignored) {
        }
        return context;
    }
}
