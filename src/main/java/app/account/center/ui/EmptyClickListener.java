/*
 * A dialog click listener that does nothing; the SafeCenterActivity argument is accepted but not
 * stored.
 */
package app.account.center.ui;

import android.content.DialogInterface;

import com.transsion.xuanniao.account.center.view.SafeCenterActivity;

/**
 * No-op click listener
 */
public class EmptyClickListener implements DialogInterface.OnClickListener {

    public EmptyClickListener(SafeCenterActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
