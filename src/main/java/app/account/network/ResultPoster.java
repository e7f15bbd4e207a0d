/*
 * Runnable that passes a parsed result to the callback's onSuccess, always with code 0 and the
 * callback's requestTag. The raw types leave the result unchecked against T.
 */
package app.account.network;

public class ResultPoster implements Runnable {
    public final ResponseCallback callback;
    public final Object result;
    public ResultPoster(ResponseCallback callback, Object result) {
        this.callback = callback;
        this.result = result;
    }
    @Override
    public void run() {
        callback.onSuccess(0, result, callback.requestTag);
    }
}
