// Stand-in for the transsion core library's entry point: keeps the application context for its utilities.
package com.transsion.core;

import android.content.Context;

public class CoreUtil {
    public static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
    }

    // The running application, else the context given to init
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
