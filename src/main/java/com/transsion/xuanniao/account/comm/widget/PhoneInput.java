/*
 * Phone number field widget pairing a country-code label with a number EditText, both taken from
 * an inflated layout. The attribute constructor inflates first, then initAttributes applies hint,
 * underline and an optional length limit, and initViews attaches click, text and focus listeners.
 * A debounced tap on the code label is forwarded to the InputListener, and focus changes recolour
 * both underlines, restyle the code text and, when an EditFocusListener is set, report focus to
 * that listener's activity. setPhoneAndCC splits a combined "code-number" string into the two
 * parts.
 */
package com.transsion.xuanniao.account.comm.widget;

import app.account.center.ui.PhoneInputListener;
import app.account.popup.DebouncedClickListener;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.BidiFormatter;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextDirectionHeuristics;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.transsion.core.utils.ScreenUtil;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.center.view.EditAddressActivity;

public class PhoneInput extends FrameLayout {

    public interface InputListener{
        void onCcClick();
    }

    public interface EditFocusListener{

    }

    public EditText edit;
    public TextView cc;
    public InputListener inputListener;
    public EditFocusListener editFocus;

    /**
     * Only builds the frame; the layout and child fields are set up solely by the attribute
     * constructor, so edit, cc and bidiFormatter stay null here.
     */
    public PhoneInput(Context context) {
        super(context);
    }

    public PhoneInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater =
            (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.xn_phone_input, this, true);
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.InputView);
        initAttributes(arr);
        initViews();
    }

    public String getText(){
        return edit.getText().toString();
    }

    public BidiFormatter bidiFormatter;

    public void setCc(String ccStr){
        // Wrapping with an LTR heuristic keeps the plus sign in front of the digits inside
        // right-to-left layouts; bidiFormatter is assigned in initViews, so this relies on the
        // attribute constructor.
        cc.setText(bidiFormatter.unicodeWrap(ccStr, TextDirectionHeuristics.LTR));
        //自适应不同长度的占位符号
        if (!TextUtils.isEmpty(ccStr) && !TextUtils.isEmpty(ccStr.trim())){
            // Padding narrows as the trimmed code grows, e.g. "+86" has length 3 and gets 10dp
            // left and 8dp right; lengths outside 2 to 5 keep whatever padding is already set.
            switch (ccStr.trim().length()){
                //"+1"
                case 2:
                    cc.setPadding(ScreenUtil.dip2px(16), 0, ScreenUtil.dip2px(10), 0);
                    break;
                //"+86"
                case 3:
                    cc.setPadding(ScreenUtil.dip2px(10), 0, ScreenUtil.dip2px(8), 0);
                    break;
                //"+358"
                case 4:
                    cc.setPadding(ScreenUtil.dip2px(5), 0, ScreenUtil.dip2px(4), 0);
                    break;
                //"+1809"
                case 5:
                    cc.setPadding(ScreenUtil.dip2px(1), 0, ScreenUtil.dip2px(0), 0);
                    break;
            }
        }
    }

    public String getCc(){
        return cc.getText().toString();
    }

    public void setText(String text){
        edit.setText(text);
    }

    public void setPhoneAndCC(String phone){

        // E.g. "86-12345" splits into ["86", "12345"], setting the number to "12345" and the code
        // to "+86"; text with no dash or more than one dash is ignored, as is "86-", whose
        // trailing empty part split drops.
        if(phone != null && phone.contains("-")){
            String[] phones = phone.split("-");
            if(phones.length == 2){
                setText(phones[1]);
                setCc("+" + phones[0]);
            }
        }
    }

    public class ClickListener extends DebouncedClickListener {

        @Override
        public void onDebouncedClick(View v) {
            // Only clicks on the code label are forwarded, and only when a listener has been set.
            if (v.getId() == R.id.cc && inputListener != null){
                inputListener.onCcClick();
            }
        }
    }

    /**
     * All three callbacks are empty, so attaching it leaves the text and its handling unchanged.
     */
    public class EmptyTextWatcher implements TextWatcher{

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    }

    public void setInputListener(InputListener inputListener) {
        this.inputListener = inputListener;
    }

    public void setEditFocus(EditFocusListener focus){
        this.editFocus = focus;
    }

    public EditText getEdit(){
        return edit;
    }

    public final void initAttributes(TypedArray arr){
        String hint = arr.getString(R.styleable.InputView_hint_resource);
        final boolean show_line = arr.getBoolean(R.styleable.InputView_show_line, true);
        findViewById(R.id.line).setVisibility(show_line ? VISIBLE : INVISIBLE);
        // Assigned here because initAttributes runs before initViews; initViews looks the same
        // view up again.
        edit = findViewById(R.id.edit);
        if (hint != null && !hint.isEmpty()){
            edit.setHint(hint);
        }

        // The default of -1 adds no length filter, while 0 would block all typing; setFilters
        // replaces any filters the layout gave the field.
        int maxLength = arr.getInteger(R.styleable.InputView_max_length, -1);
        if(maxLength >= 0){
            edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }

        arr.recycle();
    }

    public final void initViews(){
        bidiFormatter = BidiFormatter.getInstance();
        edit = findViewById(R.id.edit);
        edit.addTextChangedListener(new EmptyTextWatcher());
        cc = findViewById(R.id.cc);
        cc.setOnClickListener(new ClickListener());
        edit.setOnFocusChangeListener(new FocusListener());
    }

    public class FocusListener implements OnFocusChangeListener{

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            View line = findViewById(R.id.line);
            View ccLine = findViewById(R.id.ccLine);
            line.setBackgroundColor(getResources().getColor(hasFocus ? R.color.xn_line_s : R.color.os_gray_secondary_color));
            ccLine.setBackgroundColor(getResources().getColor(hasFocus ? R.color.xn_line_s : R.color.os_gray_secondary_color));

            if(editFocus != null){
                // Precondition: a non-null editFocus must be a PhoneInputListener, or this cast
                // throws; its activity is told whether the number field now has focus.
                EditAddressActivity.setPhoneErrorShown(((PhoneInputListener)editFocus).activity, hasFocus);
            }

            // The code label switches between two text styles with the number field's focus,
            // alongside the underline colours above.
            cc.setTextAppearance(hasFocus ? R.style.font_black_14 : R.style.font_black_14_t40);
        }
    }
}
