/*
 * Holds one Handler bound to the main looper, created once in the nested holder's static field, so
 * any thread can post work to the UI thread.
 */
package app.account.network;

import android.os.Handler;
import android.os.Looper;

public class HandlerHolder {
    public Handler handler;
    public HandlerHolder() {
        this.handler = new Handler(Looper.getMainLooper());
    }
    public static class InstanceHolder {

        public static HandlerHolder instance = new HandlerHolder();
    }

}
