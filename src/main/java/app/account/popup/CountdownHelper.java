/*
 * Wraps a CountDownTimer that reports each one-second tick and the final expiry to a
 * CountdownListener, and tracks whether a countdown is in progress. start and stop share the timer
 * field: stop cancels and discards the timer, so the next start builds a fresh one from the
 * current durationMillis.
 */
package app.account.popup;

import android.os.CountDownTimer;

public class CountdownHelper {
    public CountdownListener listener;
    public CountDownTimer timer;
    public boolean running = false;

    /**
     * Read only when a new timer is built, so a change takes effect after stop followed by start.
     */
    public long durationMillis = 5 * 60_000L; // 默认 5 分钟

    public CountdownHelper(CountdownListener listener) {
        this.listener = listener;
    }


    public void start() {
        // A timer left from an earlier start is reused, so calling start again restarts the same
        // countdown rather than adding a second one.
        if (timer == null) {
            timer = new CountDownTimer(durationMillis, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (listener != null) {
                        listener.onTick(millisUntilFinished);
                    }
                }

                @Override
                public void onFinish() {
                    // Cleared here as well as in stop, so running is false after a natural expiry
                    // too.
                    running = false;
                    if (listener != null) {
                        listener.onFinish();
                    }
                }
            };
        }
        running = true;
        timer.start();
    }

    public void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        running = false;
    }

    public interface CountdownListener {
        void onTick(long millisUntilFinished);
        void onFinish();
    }
}
