/*
 * Handles the entry button on the quick-understand screen: after introduceEntranceCl it either
 * sends a logged-in user to the user center or returns RESULT_OK to the caller, and it finishes in
 * both cases.
 */
package app.nonet.web;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.transsion.xuanniao.account.center.view.UserCenterActivity;
import com.transsion.xuanniao.account.help.view.QuickUnderstandActivity;

import app.account.prefs.AccountPrefs;
import tech.palm.lib.athena.AthenaImpl;

public class QuickUnderstandClickListener implements View.OnClickListener {
    public final QuickUnderstandActivity activity;

    public QuickUnderstandClickListener(QuickUnderstandActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AthenaImpl.getInstance(activity).introduceEntranceCl();
        if (AccountPrefs.getInstance(activity).isLoggedIn()) {
            Intent intent = new Intent(activity, UserCenterActivity.class);
            // CLEAR_TOP reuses an existing UserCenterActivity in the task and removes the screens
            // above it.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
        } else {
            activity.setResult(Activity.RESULT_OK);
        }
        activity.finish();
    }
}
