/*
 * Captcha entry field that pairs a text box with a captcha image. Construction inflates the layout
 * and applies hint and underline visibility from InputView attributes. It then attaches a
 * debounced click listener to the image and a focus listener to the text box. Taps on the image
 * are forwarded to the registered CaptchaListener, and the caller supplies the image through
 * setImageBitmap or setImageResource.
 */
package com.transsion.xuanniao.account.comm.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import app.account.popup.DebouncedClickListener;

import com.transsion.xuanniao.account.R;

public class CaptchaCodeInput extends FrameLayout {
    public EditText editText;
    public ImageView captchaImage;

    public CaptchaListener captchaListener;

    /**
     * Inflation precedes applyAttributes and initViews because both find children by id. The
     * TypedArray is recycled inside applyAttributes.
     */
    public CaptchaCodeInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.xn_view_captcha_input, this, true);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.InputView);
        applyAttributes(ta);
        initViews();
    }

    /**
     * This constructor inflates nothing, so editText and captchaImage stay null and the accessors
     * need the attribute constructor.
     */
    public CaptchaCodeInput(Context context) {
        super(context);
    }

    public String getText() {
        return editText.getText().toString();
    }

    /**
     * Unlike the other inputs, this does not move the cursor to the end of the new text.
     */
    public void setText(String text) {
        editText.setText(text);
    }

    public CaptchaListener getCaptchaListener() {
        return captchaListener;
    }

    public void setCaptchaListener(CaptchaListener captchaListener) {
        this.captchaListener = captchaListener;
    }

    public void setImageBitmap(Bitmap bitmap) {
        captchaImage.setImageBitmap(bitmap);
    }
    public void setImageResource(int resId) {
        captchaImage.setImageResource(resId);
    }

    public EditText getEdit() {
        return editText;
    }

    public final void applyAttributes(TypedArray ta) {
        String hint = ta.getString(R.styleable.InputView_hint_resource);
        boolean isShowLine = ta.getBoolean(R.styleable.InputView_show_line, true);
        findViewById(R.id.line).setVisibility(isShowLine ? VISIBLE : INVISIBLE);

        if (hint != null && !hint.isEmpty()) {
            EditText editText = findViewById(R.id.edit);
            editText.setHint(hint);
        }
        ta.recycle();
    }

    public final void initViews() {
        editText = findViewById(R.id.edit);
        captchaImage = findViewById(R.id.captcha);
        captchaImage.setOnClickListener(new CaptchaClickListener());
        editText.setOnFocusChangeListener(new CaptchaFocusListener());
    }

    public class CaptchaFocusListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // Focus colors the underline and tints the captcha logo. The logo drawable must be
            // non-null for the tint.
            View line = CaptchaCodeInput.this.findViewById(R.id.line);
            int color = hasFocus ? R.color.xn_line_s : R.color.os_gray_secondary_color;
            line.setBackgroundColor(CaptchaCodeInput.this.getResources().getColor(color));
            AppCompatImageView logo = findViewById(R.id.captchaLogo);
            logo.getDrawable().setTint(CaptchaCodeInput.this.getResources().getColor(hasFocus ? R.color.xn_input_logo_color_s : R.color.xn_input_logo_color, null));
        }
    }

    public class CaptchaClickListener extends DebouncedClickListener {
        @Override
        public void onDebouncedClick(View v) {
            // Clicks arrive after DebouncedClickListener's filtering. They are forwarded only for
            // the captcha view and only when a listener is set.
            if (v.getId() == R.id.captcha && captchaListener != null) {
                captchaListener.onCaptchaClick();
            }
        }
    }

    public interface CaptchaListener {
        public void onCaptchaClick();
    }
}
