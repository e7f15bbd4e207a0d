/*
 * Keeps the email input visible above the soft keyboard while its suggestion list is shown. It
 * measures the visible window frame and the email field's bottom edge, then shifts the input
 * layout upward when too little room is left, and resets the shift otherwise. The measured values
 * persist on the activity as originalEmailBottom and space between calls.
 */
package app.contact.bind.listener;

import android.graphics.Rect;
import android.util.Log;
import android.view.View;

import com.transsion.core.utils.ScreenUtil;
import com.transsion.xuanniao.account.bind.contact.view.BindingEmergencyContactActivity;
import com.transsion.xuanniao.account.comm.widget.EmailInput;

public class EmailFocusListener implements EmailInput.AssociationListener {

    public final BindingEmergencyContactActivity activity;

    public EmailFocusListener(BindingEmergencyContactActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAssociationChanged(boolean isShowing) {
        int[] location = new int[2];
        activity.emailInput.getLocationInWindow(location);

        Rect rect = new Rect();
        View decorView = activity.getWindow().getDecorView();
        decorView.getWindowVisibleDisplayFrame(rect);
        // Only the first measurement is kept, so later shifts of the layout do not move the
        // reference bottom.
        if (activity.originalEmailBottom == 0) {
            activity.originalEmailBottom = location[1] + activity.emailInput.getHeight();
        }
        // A visible frame below 70% of the window height means the soft keyboard is up
        double visibleRatio = rect.height() / (double) decorView.getHeight();
        Boolean visible = visibleRatio < 0.7;
        Log.d("com.palm.id.log", "originalEmailBottom:" + activity.originalEmailBottom);
        if (visible) {
            // space is updated only while the keyboard is up; otherwise the last value is reused.
            activity.space = rect.bottom - activity.originalEmailBottom;
        }
        Log.d("com.palm.id.log", "space:" + activity.space);
        // Example: with 150dp equal to 300px and space 100px, offset is -200 and the layout moves
        // up 200px; with at least 150dp of room, or the list hidden, it returns to 0.
        if (activity.space < ScreenUtil.dip2px(150) && isShowing) {
            int offset = activity.space - ScreenUtil.dip2px(150);
            activity.inputLayout.animate().translationY(offset).setDuration(50).start();
        } else {
            Log.d("com.palm.id.log", "No Change");
            activity.inputLayout.setTranslationY(0);
        }
    }
}
