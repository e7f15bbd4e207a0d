/*
 * Nickname field: the attribute constructor inflates xn_nickname_input and applies the hint and
 * show_line attributes. It then binds the edit field to a focus listener that recolors the
 * underline and to a text watcher that refreshes a character counter. The counter reads "n / 50",
 * where n is the current length.
 */
package com.transsion.xuanniao.account.comm.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.transsion.xuanniao.account.R;

public class NickNameInput extends FrameLayout {
    public EditText edit;

    /**
     * Inflates nothing and leaves edit null, so only the attribute constructor gives a usable
     * field.
     */
    public NickNameInput(@NonNull Context context) {
        super(context);
    }

    public NickNameInput(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.xn_nickname_input, this, true);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.InputView);
        applyAttributes(typedArray);

        bindListeners();
    }

    public String getText() {
        return edit.getText().toString();
    }

    /**
     * The cursor goes after the last character. Setting text also fires the watcher, so the
     * counter follows.
     */
    public void setText(String text) {
        edit.setText(text);
        Editable editable = edit.getText();
        edit.setSelection(editable.length());
    }

    public EditText getEdit() {
        return edit;
    }

    /**
     * Runs before bindListeners and recycles the array, so it is called once per construction.
     */
    public final void applyAttributes(TypedArray typedArray) {
        String hint = typedArray.getString(R.styleable.InputView_hint_resource);
        boolean showLine = typedArray.getBoolean(R.styleable.InputView_show_line, true);

        findViewById(R.id.line).setVisibility(showLine ? VISIBLE : INVISIBLE);

        if (hint != null && !hint.isEmpty()) {
            EditText edit = findViewById(R.id.edit);
            edit.setHint(hint);
        }

        typedArray.recycle();
    }

    public final void bindListeners() {
        edit = findViewById(R.id.edit);
        edit.setOnFocusChangeListener(new NickNameFocusChangeListener());
        edit.addTextChangedListener(new NickNameTextWatcher());
    }

    public class NickNameFocusChangeListener implements OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            View line = findViewById(R.id.line);
            line.setBackgroundColor(getResources().getColor(hasFocus ? R.color.xn_line_s : R.color.xn_line));
        }
    }

    public class NickNameTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            TextView num = findViewById(R.id.num);
            num.setText(s.toString().length() + " / 50");
        }
    }
}
