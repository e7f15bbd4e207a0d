// Stand-in for the palm lib tag text view: a TextView showing the content with tags (small text on a background) before or after it.
package tech.palm.lib.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ReplacementSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TagTextView extends TextView {
    public static final int TAGS_INDEX_AT_END = 1;

    // 0: tags before the content
    public int tagsIndex = 0;
    public float tagTextSize;
    public int tagTextColor;
    public int tagsBackgroundRes;

    public TagTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        tagTextSize = getTextSize();
        tagTextColor = getCurrentTextColor();
    }

    public void setTagsIndex(int index) {
        tagsIndex = index;
    }

    // size in sp
    public void setTagTextSize(int size) {
        tagTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics());
    }

    public void setTagTextColor(int color) {
        tagTextColor = color;
    }

    public void setTagsBackgroundStyle(int drawableRes) {
        tagsBackgroundRes = drawableRes;
    }

    public void setSingleTagAndContent(String tag, String content) {
        setMultiTagAndContent(new ArrayList<>(Collections.singletonList(tag)), content);
    }

    public void setMultiTagAndContent(List<String> tags, String content) {
        SpannableStringBuilder text = new SpannableStringBuilder();
        if (tagsIndex != TAGS_INDEX_AT_END) {
            appendTags(text, tags);
        }
        text.append(content == null ? "" : content);
        if (tagsIndex == TAGS_INDEX_AT_END) {
            appendTags(text, tags);
        }
        setText(text);
    }

    private void appendTags(SpannableStringBuilder text, List<String> tags) {
        for (String tag : tags) {
            if (tagsIndex == TAGS_INDEX_AT_END) {
                text.append(' ');
            }
            int start = text.length();
            text.append(tag);
            text.setSpan(new TagSpan(), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (tagsIndex != TAGS_INDEX_AT_END) {
                text.append(' ');
            }
        }
    }

    // Draws a tag: its background drawable, then its text in the tag size and colour, centred on the line
    public class TagSpan extends ReplacementSpan {

        @Override
        public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
            Paint tagPaint = tagPaint(paint);
            return (int) Math.ceil(tagPaint.measureText(text, start, end));
        }

        @Override
        public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
            Paint tagPaint = tagPaint(paint);
            Paint.FontMetrics metrics = tagPaint.getFontMetrics();
            float width = tagPaint.measureText(text, start, end);
            float height = metrics.descent - metrics.ascent;
            float tagTop = top + (bottom - top - height) / 2;
            if (tagsBackgroundRes != 0) {
                Drawable background = getContext().getDrawable(tagsBackgroundRes);
                if (background != null) {
                    background.setBounds((int) x, (int) tagTop, (int) (x + width), (int) (tagTop + height));
                    background.draw(canvas);
                }
            }
            canvas.drawText(text, start, end, x, tagTop - metrics.ascent, tagPaint);
        }

        private Paint tagPaint(Paint paint) {
            Paint tagPaint = new Paint(paint);
            tagPaint.setTextSize(tagTextSize);
            tagPaint.setColor(tagTextColor);
            return tagPaint;
        }
    }
}
