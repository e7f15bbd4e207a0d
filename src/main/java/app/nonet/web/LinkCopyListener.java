/*
 * On long press, puts the stored URL on the clipboard as plain text labelled "url" and shows a
 * centred long toast confirming the copy.
 */
package app.nonet.web;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.transsion.xuanniao.account.R;

public class LinkCopyListener implements View.OnLongClickListener {
    public final DialogHolder holder;
    public final String url;

    public LinkCopyListener(DialogHolder holder, String url) {
        this.holder = holder;
        this.url = url;
    }

    @Override
    public boolean onLongClick(View v) {
        ClipboardManager clip = (ClipboardManager) holder.activity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("url", url);
        clip.setPrimaryClip(clipData);
        Toast toast = Toast.makeText(holder.activity.getApplicationContext()
                , holder.activity.getString(R.string.xn_link_copy)
                , Toast.LENGTH_LONG);
        // Gravity CENTER with zero offsets places the toast in the middle of the screen.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
        // Returning true consumes the long press, so no ordinary click follows it.
        return true;
    }
}
