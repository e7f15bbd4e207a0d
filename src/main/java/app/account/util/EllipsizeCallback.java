/*
 * Receives the text chosen by EllipsizeLayoutListener: either fullText shortened with an ellipsis
 * or fullText unchanged.
 */
package app.account.util;

public interface EllipsizeCallback {
    void onEllipsized(String text);
}
