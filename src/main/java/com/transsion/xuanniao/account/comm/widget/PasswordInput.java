/*
 * Password field widget that inflates its own layout, applies hint and underline attributes, and
 * wires an eye icon that switches the text between masked and visible. The constructor must
 * inflate before initAttributes and initViews, since both look up child views by id. Typed input
 * passes first through a character filter, active only when needCheck is set, and then through a
 * 16-character length cap. On focus changes it recolours the underline and icons and, when a focus
 * listener is set, refreshes the password-mismatch error on that listener's activity.
 */
package com.transsion.xuanniao.account.comm.widget;

import app.pwd.verify.SetPwdInputListener;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.pwd.view.SetPwdActivity;

public class PasswordInput extends FrameLayout {

    public AppCompatImageView eyeView, pwdLogo;
    public EditText passwordView;

    public PasswordInput(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PasswordInput(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Starts masked; the eye toggle flips this flag and the input type together, while
        // setOpenEye changes only the flag and leaves the icon and input type as they are.
        openEye = false;
        LayoutInflater inflater =
            (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.xn_password_input_layout, this, true);
        // The TypedArray is recycled at the end of initAttributes, so it must not be used after
        // that call.
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.InputView);
        initAttributes(arr);
        initViews();
    }

    private void togglePasswordVisible(View view) {
        Editable editable = passwordView.getText();
        // Read before the input type changes, so the caret is only moved when there is text to
        // place it after.
        final boolean isEmpty = editable == null || editable.length() <= 0;

        // don't show password
        int inputPwdTransform = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT;
        // A closed eye switches to the visible-password variation and the open-eye icon; an open
        // eye keeps the masked variation set above and shows the closed-eye icon.
        if (!openEye) {
            openEye = true;
            eyeView.setImageResource(R.drawable.xn_password_visible);
            inputPwdTransform = InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT;
        } else {
            openEye = false;
            eyeView.setImageResource(R.drawable.xn_password_invisible);
        }
        // After switching, the caret goes after the last character and SANS_SERIF is set again,
        // since a password input type can swap the font for a monospace one.
        passwordView.setInputType(inputPwdTransform);
        if (!isEmpty) {
            passwordView.setSelection(editable.length());
        }
        passwordView.setTypeface(Typeface.SANS_SERIF);
    }

    /**
     * Has no methods; FocusListener casts any non-null instance to SetPwdInputListener, so only
     * that type works here.
     */
    public interface FocusChangeListener{

    }

    public String getText(){
        return passwordView.getText().toString();
    }

    public void setText(String t){
        passwordView.setText(t);
    }

    public EditText getEdit(){
        return passwordView;
    }

    public FocusChangeListener getFocusChange() {
        return focusChange;
    }

    public void setFocusChange(FocusChangeListener focusChange) {
        this.focusChange = focusChange;
    }

    public FocusChangeListener focusChange;

    public void setPwdLogoVisible(int visible){
        pwdLogo.setVisibility(visible);
    }

    /**
     * When false the character filter keeps every typed character; when true only characters found
     * in the xn_pwd_digits string survive.
     */
    public boolean needCheck = false;

    public void setNeedCheck(boolean needCheck){
        this.needCheck = needCheck;
    }

    public final void initAttributes(TypedArray arr){
        String hint = arr.getString(R.styleable.InputView_hint_resource);
        final boolean show_line = arr.getBoolean(R.styleable.InputView_show_line, true);
        // show_line defaults to true; INVISIBLE rather than GONE keeps the underline's space in
        // the layout.
        findViewById(R.id.line).setVisibility(show_line ? VISIBLE : INVISIBLE);
        EditText pwd = findViewById(R.id.password_view);
        if (!TextUtils.isEmpty(hint)){
            pwd.setHint(hint);
        }
        arr.recycle();
    }
    public boolean openEye;

    public void setOpenEye(boolean openEye) {
        this.openEye = openEye;
    }

    public class FocusListener implements OnFocusChangeListener{

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            View line = findViewById(R.id.line);
            line.setBackgroundColor(getResources().getColor(hasFocus ? R.color.xn_line_s : R.color.os_gray_secondary_color));

            if (focusChange != null){

                // Precondition: a non-null focusChange must be a SetPwdInputListener, or this cast
                // throws ClassCastException.
                SetPwdInputListener listener = (SetPwdInputListener) focusChange;
                // The message is only refreshed while an error is already showing; on a mismatch
                // the save button is also disabled, otherwise the error view is hidden.
                if (listener.activity.isErrorShown){
                    if (SetPwdActivity.isPasswordMismatch(listener.activity)){
                        listener.activity.errorView.setVisibility(VISIBLE);
                        listener.activity.errorView.setErrorText(listener.activity.getString(R.string.xn_pwd_not_same));
                        listener.activity.findViewById(R.id.savePwdBtn).setEnabled(false);
                    }else{
                        listener.activity.errorView.setVisibility(GONE);
                    }
                }
            }
            pwdLogo.getDrawable().setTint(getResources().getColor(hasFocus ? R.color.xn_input_logo_color_s : R.color.xn_input_logo_color, null));
            eyeView.getDrawable().setTint(getResources().getColor(hasFocus ? R.color.xn_input_logo_color_s : R.color.xn_input_logo_color, null));
        }
    }

    public final void initViews(){
        eyeView = findViewById(R.id.eyeView);
        passwordView = findViewById(R.id.password_view);
        pwdLogo = findViewById(R.id.pwdLogo);
        // Each tap on the eye runs togglePasswordVisible once, which flips openEye.
        eyeView.setOnClickListener(this::togglePasswordVisible);
        passwordView.setTypeface(Typeface.SANS_SERIF);
        passwordView.setOnFocusChangeListener(new FocusListener());
        passwordView.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Deletions arrive with an empty source, so they pass through unchanged.
                if(!(start < source.length())){
                    return null;
                }
                String digits = getContext().getString(R.string.xn_pwd_digits);
                StringBuilder kept = new StringBuilder();
                for (int i = start; i < end; i++) {
                    if (!needCheck || digits.contains(String.valueOf(source.charAt(i)))) {
                        kept.append(source.charAt(i));
                    }
                }
                // Returning null accepts the input as typed; returning kept replaces it. E.g. with
                // needCheck on, pasting three characters of which one is not in the allowed string
                // inserts only the other two.
                return kept.length() == end - start ? null : kept;
            }
        }, new InputFilter.LengthFilter(16)});
    }

}
