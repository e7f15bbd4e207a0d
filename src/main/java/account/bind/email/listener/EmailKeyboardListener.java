/*
 * Moves the email binding form up when the email suggestion list opens and the soft keyboard
 * leaves too little room below the email field. Each change measures the field's bottom and the
 * visible window frame, stores both on the activity, and then either resets the form's vertical
 * offset or animates it.
 */
package account.bind.email.listener;

import android.graphics.Rect;
import android.util.Log;
import android.view.View;

import com.transsion.core.utils.ScreenUtil;
import com.transsion.xuanniao.account.bind.email.view.BindingEmailActivity;
import com.transsion.xuanniao.account.comm.widget.EmailInput;

public class EmailKeyboardListener implements EmailInput.AssociationListener {
    public final BindingEmailActivity activity;

    public EmailKeyboardListener(BindingEmailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAssociationChanged(final boolean isOpen) {
        BindingEmailActivity activity = this.activity;
        int[] location = new int[2];
        activity.emailInput.getLocationInWindow(location);

        Rect rect = new Rect();
        View view = activity.getWindow().getDecorView();
        view.getWindowVisibleDisplayFrame(rect);

        // Recorded once, on the first call, so later measurements taken while the form is shifted
        // still compare against its unshifted position.
        if (activity.originalEmailBottom == 0) {
            activity.originalEmailBottom = location[1] + activity.emailInput.getHeight();
        }

        // The keyboard counts as shown when the visible frame is under 70% of the window height
        boolean isShowing = (double) rect.height() / view.getHeight() < 0.7d;
        Log.d("com.example.id.log", "originalEmailBottom:" + activity.originalEmailBottom);
        if (isShowing) {
            // Updated only while the keyboard is up; otherwise the last stored gap is reused.
            activity.spaceBelowEmail = rect.bottom - activity.originalEmailBottom;
        }
        Log.d("com.example.id.log", "space:" + activity.spaceBelowEmail);
        // With enough room, or with the suggestion list closed, the offset snaps back to zero
        // without animation.
        if (activity.spaceBelowEmail >= ScreenUtil.dip2px(150.0f) || !isOpen) {
            Log.d("com.example.id.log", "No Change");
            activity.inputLayout.setTranslationY(0);
            return;
        }

        // A negative offset lifts the form: a 120 px gap against a threshold of 450 px gives -330
        // px.
        int offset = activity.spaceBelowEmail - ScreenUtil.dip2px(150.0f);
        activity.inputLayout.animate().translationY(offset).setDuration(50).start();
    }
}
