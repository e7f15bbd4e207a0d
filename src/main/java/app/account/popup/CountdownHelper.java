package app.account.popup;

import android.os.CountDownTimer;

public class CountdownHelper {
    public CountdownListener listener;
    public CountDownTimer timer;
    public boolean running = false, isRunning = false;

    public long durationMillis = 5 * 60_000L; // 默认 5 分钟
    public long duration; // set by some callers instead of durationMillis; wins when positive

    public CountdownHelper(CountdownListener listener) {
        this.listener = listener;
    }


    public void start() {
        if (timer == null) {
            timer = new CountDownTimer(duration > 0 ? duration : durationMillis, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    if (listener != null) {
                        listener.onTick(millisUntilFinished);
                    }
                }

                @Override
                public void onFinish() {
                    running = isRunning = false;
                    if (listener != null) {
                        listener.onFinish();
                    }
                }
            };
        }
        running = isRunning = true;
        timer.start();
    }

    public void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        running = isRunning = false;
    }

    public void cancel() {
        stop();
    }

    public interface CountdownListener {
        void onTick(long millisUntilFinished);
        void onFinish();
    }
}
