/*
 * Compound input for an SMS verification code: it inflates its layout, applies hint and divider
 * attributes, then binds an EditText and a get-code TextView. Taps on the get-code view are
 * debounced and forwarded to SmsCodeListener, which decides when to call startCountDown. The
 * countdown rewrites the button text on every tick and reports its end through the same listener.
 * The counting and firstSend flags are shared by the timer and setGetCodeEnable so the label stays
 * consistent, and focus changes recolour the divider and logo and may report a finished code
 * entry.
 */
package com.transsion.xuanniao.account.comm.widget;

import app.account.popup.DebouncedClickListener;
import account.login.presenter.LoginPresenter;
import app.login.country.SmsCodeCallback;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.model.data.CloudConfigRes;

import tech.palm.lib.athena.AthenaImpl;

/**
 * 验证码输入框
 */
public class SmsCodeInput extends FrameLayout {

    /**
     * 获取验证码按钮
     */
    public TextView getCodeView;

    /**
     * Assigned only by bindViews, which only the two-argument constructor calls.
     */
    public EditText edit;

    /**
     * 多少秒后可重新获取验证码
     * 单位毫秒
     */
    public long millisInFuture = 100000;

    /**
     * Tick length in milliseconds; at 1000 each onTick shows the remaining time in whole seconds.
     */
    public long countDownInterval = 1000;

    /**
     * 是否在倒计时
     */
    public boolean counting = false;

    /**
     * True until the first startCountDown; it picks the get-code label over the resend label in
     * setGetCodeEnable.
     */
    public boolean firstSend = true;

    /**
     * Built lazily by startCountDown and discarded by resetCountDown; while it exists, later
     * starts reuse its original duration.
     */
    public CountDownTimer countDownTimer;

    public EditFocusCallback editFocus;

    public SmsCodeListener smsCodeListener;

    public SmsCodeInput(Context context) {
        super(context);
    }

    /**
     * Inflation has to come before applyAttributes and bindViews, because both look up child views
     * by id.
     */
    public SmsCodeInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.xn_view_sms_input, this, true);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.InputView);
        applyAttributes(a);
        // The configured count is scaled by 1000 into milliseconds, so a count of 60 gives 60000
        // and replaces the 100000 default.
        millisInFuture = CloudConfigRes.getCount(context) * 1000;
        bindViews();
    }

    /**
     * 设置验证码倒计时监听
     */
    public interface SmsCodeListener {

        /**
         * 倒计时结束回调
         */
        void onCountDownFinish();

        /**
         * 获取验证码的点击事件
         */
        void onGetCodeClick();

    }

    /**
     * EditText输入框焦点变化回调
     */
    public interface EditFocusCallback {
    }

    public String getText() {
        return edit.getText().toString();
    }

    public void setText(String text) {
        edit.setText(text);
    }

    /**
     * 开始倒计时
     */
    public void startCountDown() {
        // Clearing firstSend switches later labels to resend, and counting stops setGetCodeEnable
        // from overwriting the tick text.
        firstSend = false;
        counting = true;
        edit.requestFocus();
        // An existing timer is restarted as it is, so a changed millisInFuture only applies after
        // resetCountDown has cleared it.
        if (countDownTimer == null) {
            countDownTimer = new CountDownTimer(millisInFuture, countDownInterval) {
                @SuppressLint("StringFormatInvalid")
                @Override
                public void onTick(long millisUntilFinished) {
                    // Integer division truncates, so 59800 ms remaining is shown as 59.
                    getCodeView.setText(getContext().getString(R.string.xn_resend_code, millisUntilFinished / 1000));
                }

                @Override
                public void onFinish() {
                    // Only the flag is cleared here; re-enabling the button is left to whoever
                    // handles onCountDownFinish.
                    counting = false;
                    if (null != smsCodeListener) {
                        smsCodeListener.onCountDownFinish();
                    }
                }
            };
        }
        countDownTimer.start();
    }

    /**
     * 若按钮防刷限制依旧生效，继续倒计时
     * @param mills 倒计时开始时间点
     */
    public void resumeCountDown(long mills) {
        // With start time T, a 60000 ms window and the clock at T + 15000, the countdown resumes
        // with 45000 ms; at T + 60000 or later nothing happens.
        if (mills + millisInFuture > System.currentTimeMillis()) {
            // The remaining time becomes the new duration, which startCountDown uses only if no
            // timer has been built yet.
            setMillisInFuture(mills + millisInFuture - System.currentTimeMillis());
            setGetCodeEnable(false);
            startCountDown();
        }
    }

    /**
     * 重置倒计时
     */
    public void resetCountDown() {
        // Nulling the timer makes the next startCountDown build a fresh one with the duration read
        // below.
        if (null != countDownTimer) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        millisInFuture = CloudConfigRes.getCount(getContext()) * 1000;
    }

    /**
     * 设置获取按钮是否可用
     */
    public void setGetCodeEnable(boolean enable) {
        getCodeView.setEnabled(enable);
        // Before any send the label is get-code; after a send it is resend.
        if (enable) {
            setAppearance(getCodeView, R.style.font_get_code_medium);
            getCodeView.setText(getContext().getString(
                    firstSend ? R.string.xn_get_code : R.string.xn_resend));
        } else {
            // While counting, the text belongs to onTick, so only the style is changed.
            if (!counting) {
                getCodeView.setText(getContext().getString(
                        firstSend ? R.string.xn_get_code : R.string.xn_resend));
            }
            setAppearance(getCodeView, R.style.font_get_code_disable_medium);
        }
    }

    public long getMillisInFuture() {
        return millisInFuture;
    }

    public void setMillisInFuture(long millisInFuture) {
        this.millisInFuture = millisInFuture;
    }

    public long getCountDownInterval() {
        return countDownInterval;
    }

    public void setCountDownInterval(long countDownInterval) {
        this.countDownInterval = countDownInterval;
    }

    public void setSmsCodeListener(SmsCodeListener smsCodeListener) {
        this.smsCodeListener = smsCodeListener;
    }

    public void setAppearance(TextView textView, int res) {
        // API 23 added the context-free setTextAppearance; older releases need the Context
        // overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            textView.setTextAppearance(res);
        } else {
            textView.setTextAppearance(getContext(), res);
        }
    }

    public EditFocusCallback getEditFocus() {
        return editFocus;
    }

    public void setEditFocus(EditFocusCallback editFocus) {
        this.editFocus = editFocus;
    }

    public EditText getEdit() {
        return edit;
    }

    /**
     * The array is recycled at the end, so it must not be read after this call.
     */
    public final void applyAttributes(TypedArray a) {
        String hint = a.getString(R.styleable.InputView_hint_resource);
        boolean showLine = a.getBoolean(R.styleable.InputView_show_line, true);
        findViewById(R.id.smsLine).setVisibility(showLine ? VISIBLE : INVISIBLE);
        // A null or empty hint leaves the hint from the layout in place.
        if (hint != null && !hint.isEmpty()) {
            EditText e = findViewById(R.id.smsEdit);
            e.setHint(hint);
        }
        a.recycle();
    }

    public final void bindViews() {
        edit = findViewById(R.id.smsEdit);
        edit.setOnFocusChangeListener(new EditFocusListener());
        getCodeView = findViewById(R.id.getCode);
        getCodeView.setOnClickListener(new GetCodeClickListener());
    }

    /**
     * 焦点变化监听
     */
    public class EditFocusListener implements OnFocusChangeListener {

        private final SmsCodeInput smsInput = SmsCodeInput.this;

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            smsInput.findViewById(R.id.smsLine).setBackgroundColor(getResources().getColor(
                    hasFocus ? R.color.xn_line_s : R.color.os_gray_secondary_color));
            AppCompatImageView logo = findViewById(R.id.smsLogo);
            logo.getDrawable().setTint(
                    getResources().getColor(
                            hasFocus ? R.color.xn_input_logo_color_s : R.color.xn_input_logo_color,
                            null));
            // Recolouring always happens; the report below needs a callback to be set.
            if (editFocus != null) {
                // 失去焦点且验证码已填写时上报填写完成
                SmsCodeCallback callback = (SmsCodeCallback) editFocus;
                // editFocus must be a SmsCodeCallback because it is cast; the report fires only
                // when focus leaves a non-empty field.
                if (!hasFocus && !TextUtils.isEmpty(callback.owner.codeInput.getText())) {
                    LoginPresenter presenter = callback.owner.presenter;
                    AthenaImpl athena = AthenaImpl.getInstance(presenter.getContext());
                    // Login type 3 is reported as Phone and any other type as Mail.
                    athena.smsFillEnd(presenter.view.getLoginType() == 3 ? "Phone" : "Mail", presenter.source);
                }
            }
        }
    }

    /**
     * 获取验证码点击事件
     */
    public class GetCodeClickListener extends DebouncedClickListener {

        private final SmsCodeInput smsInput = SmsCodeInput.this;

        @Override
        public void onDebouncedClick(View v) {
            // Clicks from any other view are ignored, and the countdown is not started here.
            if (v.getId() == R.id.getCode) {
                if (smsInput.smsCodeListener != null) {
                    smsInput.smsCodeListener.onGetCodeClick();
                }
            }
        }
    }

}
