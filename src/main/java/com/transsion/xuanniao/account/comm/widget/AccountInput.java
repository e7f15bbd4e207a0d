/*
 * Account entry field that classifies its text on every edit as a phone number, an email address
 * or a plain account name, and adapts to the result. The text watcher records the length before
 * each change and passes the difference to updateLayoutByType. That method switches between the
 * country-code area and a type icon, replaces the length filter, and for email input opens a
 * domain suggestion popup through showAssociation. The popup is built lazily and shown after a 200
 * ms delay only while canShowPopView is true. A chosen suggestion is written back with
 * skipNextAssociation set, and focus changes recolor the underlines and logo and report the
 * account kind for tracking.
 */
package com.transsion.xuanniao.account.comm.widget;

import app.account.popup.DebouncedClickListener;
import app.account.popup.EmailSuggestionAdapter;
import app.login.country.AccountInputListener;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.BidiFormatter;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextDirectionHeuristics;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.transsion.core.utils.ScreenUtil;
import com.transsion.xuanniao.account.R;

import tech.palm.lib.athena.AthenaImpl;

public class AccountInput extends FrameLayout {
    public BidiFormatter bidiFormatter;
    public EditText editText;
    public RelativeLayout accountLeftLayout;
    public TextView ccView;
    public ImageView logoView;

    /**
     * Length of the text just before the current edit, set in beforeTextChanged and read in
     * afterTextChanged.
     */
    public int lastLength;

    public InputListener inputListener;
    /**
     * When true, only text containing "@" counts as email and the rest counts as a user name. When
     * false, any text that is not all digits counts as email.
     */
    public boolean supportUserName;
    public PopupWindow popupWindow;
    public EmailSuggestionAdapter adapter; // 复用 Adapter
    public boolean skipNextAssociation; // 是否跳过下一次的关联搜索

    /**
     * Must be true at the moment the delayed popup show runs, otherwise the suggestion popup stays
     * hidden.
     */
    public boolean canShowPopView = false;
    public EditFocusListener editFocusListener;

    /**
     * setCc relies on bidiFormatter, which only this constructor assigns.
     */
    public AccountInput(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.xn_account_input, this, true);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.InputView);
        applyAttributes(ta);
        initViews();

        bidiFormatter = BidiFormatter.getInstance();
    }

    public AccountInput(@NonNull Context context) {
        super(context);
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
        accountLeftLayout = findViewById(R.id.accountLeftL);
        ccView = findViewById(R.id.cc);
        logoView = findViewById(R.id.logo);
        ccView.setOnClickListener(new CcClickListener());
        editText.setOnFocusChangeListener(new AccountFocusListener());
        editText.addTextChangedListener(new AccountTextWatcher());
    }

    /**
     * Phone text shows the country-code area, hides any popup and caps input at 15 characters.
     * Email text caps at 100 and opens suggestions only when lengthChanged is at most 1, so typing
     * or deleting one character triggers them but pasting several does not. Other text caps at 50,
     * and each branch replaces all existing input filters.
     */
    public final void updateLayoutByType(int lengthChanged) {
        if (isPhoneNumber(getText())) {
            logoView.setVisibility(GONE);
            accountLeftLayout.setVisibility(VISIBLE);
            if (this.popupWindow != null && this.popupWindow.isShowing()) {
                this.popupWindow.dismiss();
            }
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
        } else if (isEmailAddress(getText())) {
            logoView.setVisibility(VISIBLE);
            accountLeftLayout.setVisibility(GONE);
            logoView.setImageResource(R.drawable.xn_icon_email);
            // For example, typing "a" after "user@" gives 1 and refreshes suggestions, while
            // pasting "@mail.com" after "user" gives 9 and skips them.
            if (lengthChanged <= 1) {
                showAssociation();
            }
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(100)});
            // The email and account branches force the focused logo tint whatever the actual
            // focus.
            setLogoColor(true);
        } else {
            logoView.setVisibility(VISIBLE);
            accountLeftLayout.setVisibility(GONE);
            logoView.setImageResource(R.drawable.xn_icon_account);
            if (this.popupWindow != null && this.popupWindow.isShowing()) {
                this.popupWindow.dismiss();
            }
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
            setLogoColor(true);
        }
    }

    /**
     * With supportUserName false, "abc" and "12a" count as email and "123" does not. With true,
     * only text containing "@" qualifies. Empty text is never email.
     */
    public final boolean isEmailAddress(String input) {
        if (TextUtils.isEmpty(input)) return false;
        if (supportUserName) {
            return input.contains("@");
        } else {
            return !input.matches("[0-9]+");
        }
    }

    public void setHint(String hintResource) {
        editText.setHint(hintResource);
    }

    public String getText() {
        return editText.getText().toString();
    }

    public interface InputListener {
        public void onCcClick();
    }

    /**
     * The code is wrapped as left-to-right so a leading "+" stays in place in right-to-left
     * layouts. Padding is then tuned by trimmed length: "+86" has length 3 and gets 10dp left and
     * 8dp right. Blank codes and lengths other than 2 to 5 keep the current padding.
     */
    public void setCc(String dialCode) {
        ccView.setText(bidiFormatter.unicodeWrap(dialCode, TextDirectionHeuristics.LTR));
        if (TextUtils.isEmpty(dialCode) || TextUtils.isEmpty(dialCode.trim())) return;
        int length = dialCode.trim().length();
        switch (length) {
            case 5:
                ccView.setPadding(ScreenUtil.dip2px(2), 0, ScreenUtil.dip2px(1), 0);
                break;
            case 4:
                ccView.setPadding(ScreenUtil.dip2px(6), 0, ScreenUtil.dip2px(5), 0);
                break;
            case 3:
                ccView.setPadding(ScreenUtil.dip2px(10), 0, ScreenUtil.dip2px(8), 0);
                break;
            case 2:
                ccView.setPadding(ScreenUtil.dip2px(16), 0, ScreenUtil.dip2px(10), 0);
                break;
            default:
                break;
        }
    }

    public String getCc() {
        return ccView.getText().toString();
    }

    public void setText(String text) {
        editText.setText(text);
        Editable etext = editText.getText();
        editText.setSelection(etext.length());
    }

    public void setInputListener(InputListener inputListener) {
        this.inputListener = inputListener;
    }

    public void setSupportUserName(boolean supportUserName) {
        this.supportUserName = supportUserName;
        // Passing 2 re-runs the layout for the new mode without opening email suggestions, since
        // only changes of 1 or less open them.
        updateLayoutByType(2);
    }

    /**
     * Returns 3 for phone, 2 for email, and 1 for anything else, including empty text. Phone is
     * tested first. With supportUserName false, "12" returns 1 because it is too short for phone
     * and all digits.
     */
    public int getType() {
        if (isPhoneNumber(getText())) {
            return 3;
        } else if (isEmailAddress(getText())) {
            return 2;
        } else {
            return 1;
        }
    }

    public void showAssociation() {
        // 如果 skipNextAssociation 为 true，说明本次变化是用户点击关联项导致的，忽略此次触发
        if (skipNextAssociation) {
            skipNextAssociation = false; // 重置标志
            return;
        }
        // A new popup and adapter are created whenever none is showing. A popup that is already
        // visible only has its suggestions refreshed.
        if (this.popupWindow == null || !this.popupWindow.isShowing()) {
            // 加载弹出窗口布局
            View popupView = LayoutInflater.from(this.getContext()).inflate(R.layout.xn_email_association, null);
            // 创建 PopupWindow 并设计
            this.popupWindow = new PopupWindow(this.getContext(), null, 0, R.style.OsListPopupWindowStyle);
            this.popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            // The popup width is the screen width minus 32dp.
            this.popupWindow.setWidth(ScreenUtil.getWinWidth() - ScreenUtil.dip2px(32));
            this.popupWindow.setContentView(popupView);

            // 获取关联列表视图
            ListView listView = popupView.findViewById(R.id.listView);
            // 创建适配器
            adapter = new EmailSuggestionAdapter(this.getContext());
            listView.setAdapter(adapter);

            listView.setOnItemClickListener((parent, view, position, id) -> {
                // setText runs the text watcher synchronously. If that reaches showAssociation,
                // the flag makes the call return at once. When it does not, for instance because
                // the change is longer than one character, the next statement clears the flag so a
                // later edit is not skipped.
                skipNextAssociation = true;
                // 替换 EditText 的内容
                setText(adapter.getEmailAt(position));
                skipNextAssociation = false;
                popupWindow.dismiss(); // 点击后关闭 PopupWindow
            });
        }

        // 更新适配器的邮箱后缀数据
        boolean shouldShow = adapter.updateSuggestions(getText());
        if (this.popupWindow.isShowing()) {
            if (!shouldShow) {
                this.popupWindow.dismiss();
            }
        } else {
            if (shouldShow) {
                // The show is posted 200 ms later on the underline view and checks canShowPopView
                // only when it runs, so clearing the flag in that window cancels it. The popup
                // anchors below the underline at the start edge, and exceptions from showing are
                // printed and ignored.
                findViewById(R.id.line).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (canShowPopView) {
                                // 显示 PopupWindow
                                popupWindow.showAsDropDown(findViewById(R.id.line), 0, ScreenUtil.dip2px(0), Gravity.START);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 200);
            }
        }
    }

    public void dismissAssociation() {
        if (this.popupWindow != null && this.popupWindow.isShowing()) {
            this.popupWindow.dismiss();
        }
    }

    public EditText getEdit() {
        return editText;
    }

    public void setCanShowPopView(boolean flag) {
        this.canShowPopView = flag;
    }

    public interface EditFocusListener {
    }

    public void setEditFocus(EditFocusListener listener) {
        this.editFocusListener = listener;
    }

    public class AccountTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            lastLength = AccountInput.this.getText().length();
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // For example, "ab" to "abc" gives 1 and deleting a character gives -1, so both allow
            // suggestions.
            int newLength = s.length();
            int lengthChanged = newLength - lastLength;

            updateLayoutByType(lengthChanged);
        }
    }

    public class CcClickListener extends DebouncedClickListener {
        @Override
        public void onDebouncedClick(View v) {
            // Clicks arrive after DebouncedClickListener's filtering. They are forwarded only for
            // the cc view and only when a listener is set.
            if (v.getId() == R.id.cc && inputListener != null) {
                inputListener.onCcClick();
            }
        }
    }

    public class AccountFocusListener implements View.OnFocusChangeListener {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            View line = AccountInput.this.findViewById(R.id.line);
            // Both underlines use the primary fill color while focused and the secondary gray
            // otherwise.
            int color = hasFocus ? R.color.os_fill_primary_color : R.color.os_gray_secondary_color;
            line.setBackgroundColor(AccountInput.this.getResources().getColor(color));
            AccountInput.this.findViewById(R.id.line1).setBackgroundColor(AccountInput.this.getResources().getColor(color));
            if (!hasFocus) {
                // On losing focus with non-empty text in phone/email mode, the tracker gets
                // "Phone" for all-digit text of 3 or more characters and "Mail" for anything else,
                // together with the length. The suggestion popup is closed either way.
                if (!supportUserName && !TextUtils.isEmpty(getText())) {
                    AthenaImpl.getInstance(getContext()).accountFillCl(isPhoneNumber(getText()) ? "Phone" : "Mail", getText().length());
                }
                dismissAssociation();
            }

            setLogoColor(hasFocus);

            // The registered focus listener must be an AccountInputListener, because it is cast to
            // reach the activity's tracker and stamp the current time on each focus change.
            if (editFocusListener != null) {
                ((AccountInputListener) editFocusListener).activity.tracker.editFocusTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * The logo drawable must be non-null for the tint. The cc text style switches between full and
     * dimmed black.
     */
    public void setLogoColor(boolean isFocus) {
        AppCompatImageView logo = findViewById(R.id.logo);
        logo.getDrawable().setTint(AccountInput.this.getResources().getColor(isFocus ? R.color.xn_input_logo_color_s : R.color.xn_input_logo_color, null));
        ccView.setTextAppearance(isFocus ? R.style.font_black_14 : R.style.font_black_14_t40);
    }

    /**
     * Requires at least 3 characters, all ASCII digits, so "12" and "+123" are not phone numbers.
     */
    public boolean isPhoneNumber(String input) {
        if (TextUtils.isEmpty(input) || input.length() < 3) return false;
        return input.matches("[0-9]+");
    }
}
