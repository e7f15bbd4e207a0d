/*
 * Contact-name input row: the attribute constructor inflates xn_contact_input into this frame,
 * applies the hint and underline settings from the InputView attributes, and then binds the edit
 * field and its listeners. A focus change recolors the underline and tints the start icon. When a
 * focus listener is set, the focus state is also passed on to the address-edit screen. A debounced
 * tap on the logo goes to the contact-click listener. Both listeners are plain fields read at
 * event time, so they can be set or swapped at any point after construction.
 */
package com.transsion.xuanniao.account.comm.widget;

import app.account.center.ui.ContactInputListener;
import app.account.popup.DebouncedClickListener;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.center.view.EditAddressActivity;

public class ContactInput extends FrameLayout {
    public EditText edit;
    public FocusListener focusListener;
    public ClickContactListener clickContactListener;

    /**
     * Inflates and binds nothing, so edit stays null and the text methods need the attribute
     * constructor.
     */
    public ContactInput(@NonNull Context context) {
        super(context);
    }

    public ContactInput(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        // The layout must be inflated first, because applyAttributes and bindViews look up its
        // child views by id.
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.xn_contact_input, this, true);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.InputView);
        applyAttributes(typedArray);

        bindViews();
    }

    public String getText() {
        return edit.getText().toString();
    }

    /**
     * Puts the cursor after the last character, using the editable's own length so the position
     * matches what the field actually holds.
     */
    public void setText(String text) {
        edit.setText(text);
        Editable editable = edit.getText();
        edit.setSelection(editable.length());
    }

    public void setEditFocus(FocusListener listener) {
        this.focusListener = listener;
    }

    public void setClickContact(ClickContactListener listener) {
        this.clickContactListener = listener;
    }

    public void setStartLogoVisible(int visible) {
        findViewById(R.id.startLogo).setVisibility(visible);
    }

    public EditText getEdit() {
        return edit;
    }

    /**
     * Recycles the array at the end, so each TypedArray is passed here once and not read
     * afterwards. show_line defaults to true; false makes the line INVISIBLE, so it still takes
     * its space.
     */
    public final void applyAttributes(TypedArray typedArray) {
        String hint = typedArray.getString(R.styleable.InputView_hint_resource);
        boolean showLine = typedArray.getBoolean(R.styleable.InputView_show_line, true);

        findViewById(R.id.line).setVisibility(showLine ? VISIBLE : INVISIBLE);

        if (hint != null && !hint.isEmpty()) {
            EditText edit = findViewById(R.id.fullNameEdit);
            edit.setHint(hint);
        }

        typedArray.recycle();
    }

    public final void bindViews() {
        edit = findViewById(R.id.fullNameEdit);
        edit.setOnFocusChangeListener(new EditFocusChangeListener());
        findViewById(R.id.logo).setOnClickListener(new LogoClickListener());
    }

    public class LogoClickListener extends DebouncedClickListener {

        @Override
        public void onDebouncedClick(View v) {
            if (clickContactListener != null) {
                clickContactListener.onLogoClick();
            }
        }
    }

    // Marker type; the address screen's implementation is cast to reach its activity.
    public interface FocusListener {
    }

    public interface ClickContactListener {
        void onLogoClick();
    }

    public class EditFocusChangeListener implements OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            View line = findViewById(R.id.line);
            line.setBackgroundColor(getResources().getColor(hasFocus ? R.color.xn_line_s : R.color.xn_line));

            AppCompatImageView logo = findViewById(R.id.startLogo);
            logo.getDrawable().setTint(getResources().getColor(hasFocus ? R.color.xn_input_logo_color_s : R.color.xn_input_logo_color, null));

            if (focusListener != null) {
                // The cast needs focusListener to be a ContactInputListener; only its activity
                // field is read.
                EditAddressActivity.onNameFocusChanged(((ContactInputListener) focusListener).activity, hasFocus);
            }
        }
    }
}
