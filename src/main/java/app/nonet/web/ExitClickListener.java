/*
 * Dialog click handler bound to a DialogHolder whose callback, when present, must be a
 * WebViewActionCallback or the cast throws.
 */
package app.nonet.web;

import android.content.DialogInterface;

public class ExitClickListener implements DialogInterface.OnClickListener {
    public final DialogHolder holder;

    public ExitClickListener(DialogHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (holder.callback != null) {
            WebViewActionCallback callback = (WebViewActionCallback) holder.callback;
        }
    }
}
