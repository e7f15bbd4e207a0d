/*
 * Plain text field: the attribute constructor inflates xn_normal_input and applies the hint,
 * show_line and max_length attributes. It then binds a focus listener that recolors the underline
 * when focus changes.
 */
package com.transsion.xuanniao.account.comm.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.transsion.xuanniao.account.R;

public class NormalInput extends FrameLayout {
    public EditText edit;

    /**
     * Inflates nothing, so edit stays null with this constructor.
     */
    public NormalInput(@NonNull Context context) {
        super(context);
    }

    public NormalInput(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.xn_normal_input, this, true);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.InputView);
        applyAttributes(typedArray);

        bindListeners();
    }

    public String getText() {
        return edit.getText().toString();
    }

    /**
     * Puts the cursor at the end, using the given string's length.
     */
    public void setTextMoveCursorLast(@NonNull String text) {
        edit.setText(text);
        edit.setSelection(text.length());
    }

    /**
     * Sets the text without moving the cursor explicitly, unlike setTextMoveCursorLast.
     */
    public void setText(String text) {
        edit.setText(text);
    }

    public EditText getEdit() {
        return edit;
    }

    public final void applyAttributes(TypedArray typedArray) {
        String hint = typedArray.getString(R.styleable.InputView_hint_resource);
        boolean showLine = typedArray.getBoolean(R.styleable.InputView_show_line, true);

        findViewById(R.id.line).setVisibility(showLine ? VISIBLE : INVISIBLE);
        EditText edit = findViewById(R.id.edit);
        if (hint != null && !hint.isEmpty()) {
            edit.setHint(hint);
        }

        // The default of -1 installs no length limit. A value of 0 or more installs a
        // LengthFilter, so 20 caps input at 20 characters and 0 blocks all input.
        int maxLength = typedArray.getInteger(R.styleable.InputView_max_length, -1);
        if (maxLength >= 0) {
            InputFilter[] filter = new InputFilter[1];
            filter[0] = new InputFilter.LengthFilter(maxLength);
            // setFilters replaces the whole filter array, so any filters set on the edit before
            // this point are dropped.
            edit.setFilters(filter);
        }
        // The array is recycled here, after its last read.
        typedArray.recycle();
    }

    public final void bindListeners() {
        edit = findViewById(R.id.edit);
        edit.setOnFocusChangeListener(new NormalFocusChangeListener());
    }

    public class NormalFocusChangeListener implements OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            View line = findViewById(R.id.line);
            line.setBackgroundColor(getResources().getColor(hasFocus ? R.color.xn_line_s : R.color.xn_line));
        }
    }
}
