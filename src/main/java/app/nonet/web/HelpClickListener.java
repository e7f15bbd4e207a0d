/*
 * Span click handler that passes "help" to agreementUpLnCl and then opens HelpCenterActivity from
 * the given context.
 */
package app.nonet.web;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.annotation.NonNull;

import com.transsion.xuanniao.account.help.view.HelpCenterActivity;

import app.account.popup.DebouncedClickSpan;
import tech.palm.lib.athena.AthenaImpl;

public class HelpClickListener implements DebouncedClickSpan.OnSpanClickListener {
    public final Context context;

    public HelpClickListener(PolicyPresenter presenter, Context context) {
        this.context = context;
    }

    @Override
    public void onClick(@NonNull View v) {
        AthenaImpl.getInstance(context).agreementUpLnCl("help");
        // No new-task flag is added, so the context must be able to start activities directly, as
        // an Activity can.
        Intent intent = new Intent(context, HelpCenterActivity.class);
        context.startActivity(intent);
    }
}
