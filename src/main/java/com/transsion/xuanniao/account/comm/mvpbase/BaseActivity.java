/*
 * Base activity that initializes the core utility library on creation and gives its screens shared
 * helpers: a centered long toast, one tracked bottom loading dialog, hiding the keyboard on taps
 * outside the focused text field, a bottom spacing value, and guarded lookups of strings and
 * intent extras. The methods showLoading and dismissLoading share the loadingDialog field, and
 * onDestroy dismisses and clears it.
 */
package com.transsion.xuanniao.account.comm.mvpbase;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.transsion.core.CoreUtil;
import com.transsion.core.utils.ScreenUtil;
import com.transsion.widgetslib.dialog.OSLoadingBottomDialog;

import java.lang.ref.WeakReference;
import java.util.IllegalFormatConversionException;
import java.util.UnknownFormatConversionException;

public class BaseActivity extends Activity {

    public Dialog loadingDialog;

    // Serves BaseView.getContext() for the screens that implement a view
    public Context getContext() {
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CoreUtil.init(this);
    }

    public void showToast(String msg) {
        // Uses the application context and a long duration, and centers the toast on screen
        // instead of at the usual bottom position.
        Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public void showLoading(String message) {
        // Showing a window for an activity that is finishing can fail, so the call returns early.
        if (isFinishing()) {
            return;
        }
        // Any dialog still showing is dismissed first, because loadingDialog is overwritten below
        // and a dialog left showing would no longer be reachable by dismissLoading.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        try {
            WeakReference<BaseActivity> mActivity = new WeakReference<>(BaseActivity.this);
            if (mActivity.get() == null) {
                return;
            }
            OSLoadingBottomDialog dialog = new OSLoadingBottomDialog(mActivity.get());
            dialog.setMessage(message);
            loadingDialog = dialog.create();
            loadingDialog.show();
        } catch (Exception e) {
            Log.d("com.palm.id.log" , Log.getStackTraceString(e));
        }
    }

    /**
     * Does nothing when no dialog was ever shown or when it is already hidden.
     */
    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * On each ACTION_DOWN outside the focused EditText, hides the soft keyboard and clears focus.
     * The event is passed to super in every case, so the tap still reaches its target view.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isTouchOutsideView(v, ev)) {
                if (v != null) {
                    IBinder token = v.getWindowToken();
                    // Without a window token the keyboard is left as it is, but focus is still
                    // cleared.
                    if (token != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    v.clearFocus();
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returns true only when v is an EditText and the touch lies outside its rectangle in window
     * coordinates. The comparisons are strict, so a touch exactly on an edge counts as outside.
     * For a null or non-EditText view it returns false, so dispatchTouchEvent leaves focus alone.
     */
    public boolean isTouchOutsideView(View v, MotionEvent ev) {
        if (v instanceof EditText) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left + v.getWidth();
            return !(ev.getX() > left && ev.getX() < right && ev.getY() > top && ev.getY() < bottom);
        }
        return false;
    }

    /**
     * Runs the same rectangle test as isTouchOutsideView for any view and returns false for null.
     * For example, a view at window x 100 with width 50 accepts x only strictly between 100 and
     * 150.
     */
    public boolean isTouchInsideView(View v, MotionEvent ev) {
        if (null == v) {
            return false;
        }

        int[] l = {0, 0};
        v.getLocationInWindow(l);
        int left = l[0];
        int top = l[1];
        int bottom = top + v.getHeight();
        int right = left + v.getWidth();
        return ev.getX() > left && ev.getX() < right && ev.getY() > top && ev.getY() < bottom;
    }

    /**
     * 根据是否存在虚拟按键栏返回底部间距
     *
     * @return int 有虚拟按键栏时为 20dp，否则为 30dp（px）
     */
    public int getNavigationBarHeight() {
        // The value -1 marks a missing navigation_bar_height dimen. Any height above 1 px yields
        // 20dp, and otherwise 30dp is used: a 48 px bar gives dip2px(20), while a missing resource
        // gives dip2px(30).
        int result = -1;
        Resources resources = getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = resources.getDimensionPixelSize(resourceId);
        }
        if (result > 1) {
            result = ScreenUtil.dip2px(20);
        } else {
            result = ScreenUtil.dip2px(30);
        }

        return result;
    }

    /**
     * After super.onDestroy, dismisses the loading dialog and drops the reference, so the field
     * does not keep the destroyed activity's dialog.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissLoading();
        loadingDialog = null;
    }

    /**
     * Returns an empty string for the id -1, or when the resource's format specifiers do not match
     * params, such as %d given a String. Other exceptions from getString propagate.
     */
    public final String getFormattedString(int resId,Object...params) {
        if(resId == -1){
            return "";
        }

        try {
            return getString(resId,params);
        }catch (IllegalFormatConversionException | UnknownFormatConversionException e){
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Any exception while reading the intent yields false, the same result as a missing key.
     */
    public boolean getBooleanParam(String key) {
        try {
            return getIntent().getBooleanExtra(key, false);
        } catch (Exception ignored) {
        }
        return false;
    }

    /**
     * A missing key yields null from getStringExtra; the empty string is returned only when
     * reading the intent throws.
     */
    public String getStringParam(String key) {
        try {
            return getIntent().getStringExtra(key);
        } catch (Exception ignored) {
        }
        return "";
    }
}
