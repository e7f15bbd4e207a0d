/*
 * Span click handler that opens PrivacyCenterActivity from the quick-understand screen whose
 * activity it holds.
 */
package app.nonet.web;

import android.content.Intent;
import android.view.View;

import androidx.annotation.NonNull;

import com.transsion.xuanniao.account.help.view.PrivacyCenterActivity;
import com.transsion.xuanniao.account.help.view.QuickUnderstandActivity;

import app.account.popup.DebouncedClickSpan;

public class PrivacyCenterClickListener implements DebouncedClickSpan.OnSpanClickListener {
    public final QuickUnderstandActivity activity;

    public PrivacyCenterClickListener(QuickUnderstandActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(@NonNull View v) {
        // The held activity is the launch context, so the new screen joins its task without extra
        // flags.
        Intent intent = new Intent(activity, PrivacyCenterActivity.class);
        activity.startActivity(intent);
    }
}
