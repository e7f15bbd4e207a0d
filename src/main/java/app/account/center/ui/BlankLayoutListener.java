/*
 * Runs on every global layout pass of the address screen. While the view blankL is visible, it
 * scrolls the activity's scroll view to the bottom and then clears its focus.
 */
package app.account.center.ui;

import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

import com.transsion.xuanniao.account.center.view.EditAddressActivity;

/**
 * Layout listener for the address input area
 * Scrolls to the bottom while the blank area is visible
 */
public class BlankLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final EditAddressActivity activity;

    public BlankLayoutListener(EditAddressActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        // The view is looked up again on each layout callback rather than cached.
        final View blankL = activity.findViewById(com.transsion.xuanniao.account.R.id.blankL);
        if (blankL.getVisibility() == View.VISIBLE) {
            // Posting delays the scroll until the current layout pass has finished, so fullScroll
            // works on measured content.
            activity.scrollView.post(new Runnable() {
                public void run() {
                    activity.scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    activity.scrollView.clearFocus();
                }
            });
        }
    }

}
