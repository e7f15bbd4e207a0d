/*
 * Receives the path an ImageLoadTask was given, delivered once after each download attempt.
 */
package app.account.util;

public interface ImageResultCallback {
    void onResult(String path);
}
