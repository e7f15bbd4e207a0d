/*
 * Opens the stored URL with an ACTION_VIEW intent started from the holder's activity when its view
 * is tapped.
 */
package app.nonet.web;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

public class LinkClickListener implements View.OnClickListener {
    public final DialogHolder holder;
    public final String url;

    public LinkClickListener(DialogHolder holder, String url) {
        this.holder = holder;
        this.url = url;
    }

    @Override
    public void onClick(View v) {
        // Any parse or launch failure, such as no installed app able to view the URL, is caught
        // and the tap does nothing.
        try {
            Uri uri = Uri.parse(url);
            // 创建Intent意图
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            holder.activity.startActivity(intent);
        } catch (Exception e) {
        }
    }
}
