/*
 * One-shot layout listener that fits fullText into a TextView. After layout it takes the room of
 * maxLines lines, subtracts a width reserved for text, ellipsizes fullText at the end to fit what
 * remains, passes the result to the callback and unregisters itself.
 */
package app.account.util;

import android.os.Build;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.ViewTreeObserver;
import android.widget.TextView;


public final class EllipsizeLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final EllipsizeCallback callback;
    public final int maxLines;
    public final String text;
    public final TextView view;
    public final String fullText;

    public EllipsizeLayoutListener(TextView textView, String text, int maxLines, String fullText, EllipsizeCallback callback) {
        this.view = textView;
        this.text = text;
        this.maxLines = maxLines;
        this.fullText = fullText;
        this.callback = callback;
    }

    @Override // android.view.ViewTreeObserver.OnGlobalLayoutListener
    public void onGlobalLayout() {
        int mPaddingLeft = view.getPaddingLeft();
        int mPaddingRight = view.getPaddingRight();
        TextPaint paint = view.getPaint();
        // Width of a single line in pixels, excluding horizontal padding.
        float width = view.getWidth() - mPaddingLeft - mPaddingRight;
        // Reserves one text-size width per character of text; with 40 px text and "abc" that is
        // 120 px, so a 300 px view with maxLines 2 leaves 600 - 120 = 480 px.
        float textSize = view.getTextSize() * (text.length());
        float availableWidth = (maxLines * width) - textSize;
        // The width of all lines is treated as one long line, which approximates the multi-line
        // fit.
        CharSequence ellipsize = TextUtils.ellipsize(fullText, paint, availableWidth, TextUtils.TruncateAt.END);
        if (ellipsize.length() < fullText.length()) {
            callback.onEllipsized(ellipsize.toString());
        } else {
            callback.onEllipsized(fullText);
        }
        // Removing itself makes the callback fire once per registration; before API 16 only the
        // older method name exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        } else {
            view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
    }
}
