/*
 * Handles a photo file picked for the user's portrait. It shows the file at once in the portrait
 * ImageView through Glide. It then asks the presenter's profile model to generate an avatar URL
 * and passes an AvatarFetchCallback that carries the same extension and size, so the later upload
 * step gets the values used in the request.
 */
package app.account.center.ui;

import android.net.Uri;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.center.view.UserCenterActivity;
import com.transsion.xuanniao.account.model.data.AvatarRes;

import account.presenter.view.AvatarFetchCallback;
import account.presenter.view.UserCenterPresenter;

import java.io.File;

public class AvatarPickCallback implements PortraitPicker.PhotoFileCallback {

  public final UserCenterActivity activity;

  public AvatarPickCallback(UserCenterActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onPhotoReady(File photo) {
    final ImageView view = activity.findViewById(R.id.portrait);
    Glide.with(activity.getApplicationContext())
        .load(Uri.fromFile(photo))
        .into(view);

    final UserCenterPresenter presenter = activity.presenter;
    // The extension is always "jpg", whatever the file is named. The size is File.length in bytes,
    // which is 0 if the file does not exist.
    final String ext = "jpg";
    final Long size = photo.length();
    presenter.profileModel.generateAvatarUrl(presenter.getActivityView(), ext, size,
        new AvatarFetchCallback(presenter, presenter.getActivityView(), AvatarRes.class, ext, size));
  }
}
