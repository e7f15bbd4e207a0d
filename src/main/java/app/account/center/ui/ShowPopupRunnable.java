/*
 * When run, shows the activity's label popup as a drop-down under labelLayout, switches downArrow
 * to the up-arrow image and clears the scroll view's focus.
 */
package app.account.center.ui;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.center.view.EditAddressActivity;

/**
 * Popup window launcher
 */
public class ShowPopupRunnable implements Runnable {
    public final EditAddressActivity activity;

    public ShowPopupRunnable(EditAddressActivity activity) {
        this.activity = activity;
    }

    public void run() {
        // For PopupWindow, -1 selects the default animation style.
        activity.labelPopup.setAnimationStyle(-1);
        activity.labelPopup.showAsDropDown(activity.labelLayout);
        activity.downArrow.setImageResource(R.drawable.up_arrow_drawable);
        activity.scrollView.clearFocus();
    }
}
