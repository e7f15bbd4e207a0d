// Stand-in for the widgetslib utils: platform icons taken from the framework's drawables.
package com.transsion.widgetslib.util;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public class Utils {
    public static int mCloseIcon = android.R.drawable.ic_menu_close_clear_cancel;

    public static Drawable getPlatformIcon(int iconRes) {
        return Resources.getSystem().getDrawable(iconRes, null);
    }
}
