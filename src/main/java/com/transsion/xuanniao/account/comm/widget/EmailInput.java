/*
 * Email input with a suggestion drop-down. Each change made while the field has focus runs
 * showAssociation, unless the text grew by more than one character. showAssociation refreshes an
 * EmailSuggestionAdapter from the current text and opens or closes a PopupWindow below the
 * underline. Picking a suggestion writes it into the field and closes the popup, and suppressNext
 * keeps that write's text change from reopening it. Every dismissal reports false to the
 * association listener and every opening reports true. Focus changes also recolor the underline
 * and tint the logo.
 */
package com.transsion.xuanniao.account.comm.widget;

import app.account.popup.EmailSuggestionAdapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.appcompat.widget.AppCompatImageView;

import com.transsion.core.utils.ScreenUtil;
import com.transsion.xuanniao.account.R;

public class EmailInput extends FrameLayout {
    public EditText edit;
    /**
     * Length before the current edit, captured in beforeTextChanged and compared in
     * afterTextChanged.
     */
    public int lastLength;
    public EmailSuggestionAdapter adapter;
    public PopupWindow popup;
    public AssociationListener associationListener;
    public boolean suppressNext;//防止点击联想后下次进入联想逻辑错误弹窗

    public EmailInput(Context context) {
        super(context);
    }

    public EmailInput(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.xn_email_input, this, true);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.InputView);
        applyAttributes(typedArray);

        bindListeners();
    }

    public void showAssociation() {
        // A pending suppression swallows this one call and is cleared, so the call after it
        // behaves normally.
        if (suppressNext) {
            suppressNext = false;
            return;
        }
        // A new popup and adapter are built whenever none is showing. The item-click and dismiss
        // handlers read the popup field, so they act on whichever popup is current.
        if (popup == null || !popup.isShowing()) {
            //初始化ui
            View view = LayoutInflater.from(getContext()).inflate(R.layout.xn_email_association, null);
            popup = new PopupWindow(getContext(), null, 0, R.style.OsListPopupWindowStyle);
            popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            popup.setContentView(view);
            ListView listView = view.findViewById(R.id.listView);
            adapter = new EmailSuggestionAdapter(getContext());
            listView.setAdapter(adapter);
            // suppressNext is set before setText, because setText's text change runs
            // afterTextChanged, which can call showAssociation again.
            listView.setOnItemClickListener((parent, view12, position, id) -> {
                suppressNext = true;
                setText(adapter.getEmailAt(position));
                popup.dismiss();
            });
            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                public void onDismiss() {
                    //所有消失都要取消联想监听
                    if (associationListener != null) {
                        associationListener.onAssociationChanged(false);
                    }
                }
            });
        }

        //更新adapter数据
        boolean updated = adapter.updateSuggestions(getText());//返回是否有关键字命中
        // If the list is already open and nothing matches, dismissing fires the dismiss listener,
        // which reports false; with a match it stays open.
        if (popup.isShowing()) {
            //已经显示，根据关键字命中判断是否继续显示
            if (!updated) {
                popup.dismiss();
            }
        } else {
            if (updated) {
                // The listener hears true right away, but the popup only appears 200 ms later,
                // anchored under the line with a 6 dp vertical offset at the start edge.
                if (associationListener != null) {
                    associationListener.onAssociationChanged(true);
                }
                findViewById(R.id.line).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        popup.showAsDropDown(findViewById(R.id.line), 0, ScreenUtil.dip2px(6.0F), Gravity.START);
                    }
                }, 200);
            }
        }
    }

    public void dismissAssociation() {
        if (popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }

    public boolean isAssociationShowing() {
        return popup != null && popup.isShowing();
    }

    public String getText() {
        return edit.getText().toString();
    }

    /**
     * Moves the cursor to the end and always closes any open suggestion list.
     */
    public void setText(String text) {
        edit.setText(text);
        Editable editable = edit.getText();
        edit.setSelection(editable.length());
        dismissAssociation();
    }

    public PopupWindow getEmailAssociation() {
        return popup;
    }

    /**
     * Replaces the popup that showAssociation works with; a popup that is not showing is rebuilt
     * on the next call anyway.
     */
    public void setEmailAssociation(PopupWindow popup) {
        this.popup = popup;
    }

    public AssociationListener getAssociationListener() {
        return associationListener;
    }

    public void setAssociationListener(AssociationListener associationListener) {
        this.associationListener = associationListener;
    }

    public EditText getEdit() {
        return edit;
    }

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
        edit.setOnFocusChangeListener(new EmailFocusChangeListener());
        edit.addTextChangedListener(new EmailTextWatcher());
    }

    public class EmailTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            lastLength = getText().length();
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Runs only when the text grew by at most one character or shrank, and only with
            // focus. Going from 5 to 6 characters gives 1 and 6 to 5 gives -1, so both show
            // suggestions; pasting 10 characters into 5 gives 10 and is skipped.
            if (editable.length() - lastLength <= 1 && edit.hasFocus()) {
                showAssociation();
            }
        }
    }

    public class EmailFocusChangeListener implements OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            View line = findViewById(R.id.line);
            line.setBackgroundColor(getResources().getColor(hasFocus ? R.color.xn_line_s : R.color.os_gray_secondary_color));

            // Losing focus closes the list, and that dismissal reports false to the association
            // listener.
            if (!hasFocus) {
                dismissAssociation();
            }

            AppCompatImageView logo = findViewById(R.id.logo);
            logo.getDrawable().setTint(getResources().getColor(hasFocus ? R.color.xn_input_logo_color_s : R.color.xn_input_logo_color, null));
        }
    }

    public interface AssociationListener {
        void onAssociationChanged(boolean show);
    }
}
