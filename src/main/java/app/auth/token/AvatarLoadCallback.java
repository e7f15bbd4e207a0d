/*
 * Shows the account avatar in a round image view. It first tries a copy cached in the app's
 * external pictures folder, named after the last path segment of the avatar URL. If no bitmap
 * comes from there, it loads the URL with Glide using the activity's avatar options.
 */
package app.auth.token;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;

import app.account.email.AccountUtils;
import app.account.util.ImageResultCallback;

import com.bumptech.glide.Glide;
import com.transsion.xuanniao.account.auth.view.PalmAuthActivity2;
import com.transsion.xuanniao.account.comm.widget.RoundImageView;
import com.transsion.xuanniao.account.model.data.AccountRes;

public class AvatarLoadCallback implements ImageResultCallback {

    public final AccountRes account;
    public final RoundImageView avatarView;
    public final PalmAuthActivity2 activity;

    public AvatarLoadCallback(PalmAuthActivity2 activity, AccountRes account, RoundImageView avatarView) {
        this.activity = activity;
        this.account = account;
        this.avatarView = avatarView;
    }

    @Override
    public void onResult(String imageUrl) {
        Bitmap avatarBitmap;
        Context context = activity.getApplicationContext();
        String avatarUrl = account.avatarUrl;
        // The cache is checked only when the URL is non-empty, contains "/", and external pictures
        // are available.
        if (!TextUtils.isEmpty(avatarUrl) && avatarUrl.lastIndexOf("/") != -1 && AccountUtils.isExternalPicturesAvailable(context)) {
            // The substring keeps the slash, so ".../img/a.png" gives "/a.png".
            String fileName = avatarUrl.substring(avatarUrl.lastIndexOf("/"));
            String path = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath()
                    + "/OriPicture/avatar/" + fileName;
            avatarBitmap = null;
            try {
                // decodeFile returns null for a missing or undecodable file, so that also leads to
                // the Glide fallback.
                avatarBitmap = BitmapFactory.decodeFile(path);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            avatarBitmap = null;
        }
        // A null bitmap from any cause falls back to Glide.
        if (avatarBitmap == null) {
            Glide.with(activity.getApplicationContext()).load(account.avatarUrl)
                    .apply(activity.buildAvatarOptions()).into(avatarView);
        } else {
            avatarView.setImageBitmap(avatarBitmap);
        }
    }
}
