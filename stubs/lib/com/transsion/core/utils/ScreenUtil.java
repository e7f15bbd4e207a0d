// Stand-in for the transsion core screen utility: dp to px and window width from the display metrics.
package com.transsion.core.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.transsion.core.CoreUtil;

public class ScreenUtil {

    public static int dip2px(float dp) {
        return (int) (dp * metrics().density + 0.5f);
    }

    public static int getWinWidth() {
        return metrics().widthPixels;
    }

    private static DisplayMetrics metrics() {
        Context context = CoreUtil.getContext();
        return context != null ? context.getResources().getDisplayMetrics() : Resources.getSystem().getDisplayMetrics();
    }
}
