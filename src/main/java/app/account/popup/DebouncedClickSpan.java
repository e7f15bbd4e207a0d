/*
 * Clickable text span that drops quick repeat taps and forwards the others to a listener, drawing
 * its text in the link colour with no underline.
 */
package app.account.popup;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import com.transsion.xuanniao.account.R;

public class DebouncedClickSpan  extends ClickableSpan{
    /**
     * Time of the most recent tap in milliseconds; it starts at zero, so the first tap is far
     * enough from it to pass.
     */
    public long lastClickTime = 0;
    public Context context;
    public interface OnSpanClickListener{
        void onClick(@NonNull View view);
    }
    public OnSpanClickListener clickListener;
    public DebouncedClickSpan(Context context,OnSpanClickListener clickListener){
        this.context = context;
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(@NonNull View view) {
        // Clicks within 200 ms of the previous one are ignored
        long timeoutTime = 200;
        long timeStamp = System.currentTimeMillis();
        long deltaTime = Math.abs(timeStamp - lastClickTime);
        // The timestamp is refreshed even for dropped taps, so taps at 0, 150 and 300 ms after a
        // passed tap are all dropped, each being 150 ms from the one before.
        lastClickTime = System.currentTimeMillis();
        if(deltaTime < timeoutTime){
            return;
        }
        if(null != clickListener){
            clickListener.onClick(view);
        }
    }

    @Override
    public void updateDrawState(@NonNull TextPaint ds) {
        super.updateDrawState(ds);
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
        // The colour is read from resources through the stored context on each redraw.
        ds.setColor(context.getColor(R.color.xn_link_color));
    }
}
