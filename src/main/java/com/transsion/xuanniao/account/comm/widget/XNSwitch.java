/*
 * Switch whose own click handling never flips its checked state, so the state changes only when
 * code sets it explicitly.
 */
package com.transsion.xuanniao.account.comm.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * 重写 {@link Switch} 类的切换开关状态的方法，点击时开关状态不会自行切换
 */
public class XNSwitch extends Switch {

    public XNSwitch(Context context) {
        super(context);
    }

    public XNSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XNSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public XNSwitch(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Switch flips its state from a click by calling toggle, so this empty override leaves the
     * state unchanged.
     */
    @Override
    public void toggle() {
    }
}
