/*
 * Click listener that lets through at most one click per interval and routes faster repeats to
 * onFastClick.
 */
package app.account.popup;

import android.os.SystemClock;
import android.util.Log;
import android.view.View;

public abstract class DebouncedClickListener implements View.OnClickListener {
    public Long intervalMillis = 1000L;
    public Long lastClickTime = 0L;

    @Override
    public void onClick(View view) {
        long currentTime =SystemClock.elapsedRealtime();
        long elapsedTime = currentTime - lastClickTime;
        // The comparison is strict, so a click exactly 1000 ms after the last accepted one counts
        // as fast; lastClickTime moves only on accepted clicks, so a burst of fast clicks does not
        // extend the window.
        if (elapsedTime > intervalMillis) {
            onDebouncedClick(view);
            lastClickTime = currentTime;
        } else onFastClick(view);
    }

    public abstract void onDebouncedClick(View view);

    public void onFastClick(View view) {
        Log.d("CustomClickListener", "onFastClick");
    }
}
