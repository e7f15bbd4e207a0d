/*
 * Touch handling for text views with clickable spans that tints the touched span while pressed and
 * fires it on release. onTouchEvent maps the touch point to a character offset and looks up
 * clickable spans there. It recolours the first one by adding a foreground colour span: dimmed on
 * down and move, base colour on up or cancel. Touches that hit no span set every clickable span in
 * the text back to the base colour. getSharedInstance hands out one shared instance.
 */
package app.account.popup;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import com.transsion.xuanniao.account.R;

public class HighlightLinkMovementMethod extends LinkMovementMethod {

    /**
     * Creates the instance on the first call and returns that same one afterwards.
     */
    public static LinkMovementMethod getSharedInstance() {
        if ( sharedInstance == null ){
            sharedInstance = new HighlightLinkMovementMethod();
        }
        return sharedInstance;
    }
    public static LinkMovementMethod sharedInstance;

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event){
        boolean result = false;
        int action = event.getAction();
        // Any other action skips all span handling and returns false.
        if (action == MotionEvent.ACTION_UP ||
                action == MotionEvent.ACTION_DOWN||
                action == MotionEvent.ACTION_MOVE ||
                action == MotionEvent.ACTION_CANCEL) {

            int x = (int) event.getX();
            int y = (int) event.getY();

            // 点击的位置坐标减去补白得宽度(即可点击文本左上角x,y为原点建立坐标系)，加上已滚动的宽度(同理)
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);
            // When several clickable spans cover the offset, only links[0] is acted on.
            ClickableSpan[] links = buffer.getSpans(off, off, ClickableSpan.class);
            if (links.length != 0) {
                if(action == MotionEvent.ACTION_UP){
                    // The span's own onClick runs first, then its range is repainted in the base
                    // colour and the selection is cleared.
                    links[0].onClick(widget);
                    ForegroundColorSpan clickSpan = new ForegroundColorSpan(widget.getContext().getColor(R.color.xn_base_color));
                    // Each event adds a further ForegroundColorSpan over the link's range; none
                    // are removed here.
                    buffer.setSpan(clickSpan, buffer.getSpanStart(links[0]), buffer.getSpanEnd(links[0]), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    Selection.removeSelection(buffer);
                }else if(action == MotionEvent.ACTION_DOWN){
                    ForegroundColorSpan normalFcs = new ForegroundColorSpan(widget.getContext().getColor(R.color.xn_base_color_dis));
                    buffer.setSpan(normalFcs, buffer.getSpanStart(links[0]), buffer.getSpanEnd(links[0]), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }else if (action == MotionEvent.ACTION_MOVE){
                    ForegroundColorSpan normalFcs = new ForegroundColorSpan(widget.getContext().getColor(R.color.xn_base_color_dis));
                    buffer.setSpan(normalFcs, buffer.getSpanStart(links[0]), buffer.getSpanEnd(links[0]), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                else {
                    //恢复
                    ForegroundColorSpan normalFcs = new ForegroundColorSpan(widget.getContext().getColor(R.color.xn_base_color));
                    // Given the action filter above, this branch runs only for ACTION_CANCEL,
                    // returning the link to the base colour.
                    buffer.setSpan(normalFcs, buffer.getSpanStart(links[0]), buffer.getSpanEnd(links[0]), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    Selection.removeSelection(buffer);
                }
                // Returning true consumes the event whenever a link is under the touch.
                result = true;
            }else {
                //先恢复缺省状态
                ClickableSpan[] spanArray = buffer.getSpans(0, buffer.length(), ClickableSpan.class);
                // Every clickable span gets a base-colour span, so a press that slides off a link
                // clears its dimmed tint.
                for(int i = 0; i<spanArray.length;i++){
                    ForegroundColorSpan normalFcs = new ForegroundColorSpan(widget.getContext().getColor(R.color.xn_base_color));
                    buffer.setSpan(normalFcs, buffer.getSpanStart(spanArray[i]), buffer.getSpanEnd(spanArray[i]), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                Selection.removeSelection(buffer);
            }

        }
        return result;
    }
}
