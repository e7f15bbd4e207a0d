/*
 * Account ID text field. The constructor inflates the input layout and applies the hint and
 * underline visibility from InputView attributes. It then wires a focus listener that recolors the
 * underline and a watcher that rewrites a character counter after every edit. Callers read and
 * write the text through getText, setText or getEdit.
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

public class AccountIdInput extends FrameLayout {
    public EditText editText;

    /**
     * Inflation must come first because applyAttributes and initViews look up children by id. The
     * TypedArray is recycled inside applyAttributes, so it is read only once here.
     */
    public AccountIdInput(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.xn_account_id_input, this, true);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.InputView);
        applyAttributes(ta);
        initViews();
    }

    /**
     * This constructor inflates nothing and leaves editText null, so the text methods need the
     * attribute constructor.
     */
    public AccountIdInput(@NonNull Context context) {
        super(context);
    }

    public String getText() {
        return editText.getText().toString();
    }


    /**
     * Places the cursor after the new text. The watcher runs during setText, so the counter is
     * already current when this returns.
     */
    public void setText(String text) {
        editText.setText(text);
        Editable etext = editText.getText();
        editText.setSelection(etext.length());
    }

    public EditText getEdit() {
        return editText;
    }

    public final void applyAttributes(TypedArray ta) {
        String hint = ta.getString(R.styleable.InputView_hint_resource);
        boolean isShowLine = ta.getBoolean(R.styleable.InputView_show_line, true);
        // INVISIBLE rather than GONE keeps the line's space in the layout.
        findViewById(R.id.line).setVisibility(isShowLine ? VISIBLE : INVISIBLE);

        if (hint != null && !hint.isEmpty()) {
            EditText editText = findViewById(R.id.edit);
            editText.setHint(hint);
        }
        ta.recycle();
    }

    public final void initViews() {
        editText = findViewById(R.id.edit);
        editText.setOnFocusChangeListener(new LineFocusListener());
        editText.addTextChangedListener(new CountTextWatcher());
    }


    public class LineFocusListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            View line = AccountIdInput.this.findViewById(R.id.line);
            int color = hasFocus ? R.color.xn_line_s : R.color.xn_line;
            line.setBackgroundColor(AccountIdInput.this.getResources().getColor(color));
        }
    }

    public class CountTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            TextView textView = AccountIdInput.this.findViewById(R.id.num);
            int len = AccountIdInput.this.getText().length();
            // The counter shows the current length against a fixed 50; for "abc" it reads "3 /
            // 50".
            String countText = len + " / 50";
            textView.setText(countText);

        }
    }
}
