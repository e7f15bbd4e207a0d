/*
 * Shows the account portrait full-screen from the "url" extra, preferring a copy cached under the
 * app's external pictures folder. A cached file that decodes is shown at once. Otherwise the whole
 * avatar cache folder is cleared, an ImageLoadTask fetches the image on a new thread, and its
 * callback tries the cache again before falling back to Glide. Without external picture storage,
 * Glide loads the URL directly. The close button finishes the activity.
 */
package com.transsion.xuanniao.account.center.view;

import app.account.util.ImageLoadTask;
import app.account.util.ImageResultCallback;
import app.account.email.AccountUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;

import java.io.File;

public class PortraitPreviewActivity extends BaseActivity  {
    public static int pendingIndex;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xn_activity_portrait_preview);
        String url = getIntent().getStringExtra("url");
        ImageView portrait = findViewById(R.id.portrait);
        if (AccountUtils.isExternalPicturesAvailable(this)){
            Bitmap bitmap = null;
            if (!TextUtils.isEmpty(url) && url.lastIndexOf("/") != -1 && AccountUtils.isExternalPicturesAvailable(this)) {
                // The cache file name is the URL's last segment with its slash kept. For example,
                // ".../a.jpg" gives "/a.jpg", and the path ends in "OriPicture/avatar//a.jpg".
                String substring = url.substring(url.lastIndexOf("/"));
                String dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/OriPicture/avatar/" + substring;
                try {
                    bitmap = BitmapFactory.decodeFile(dir);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // A null bitmap means the file is missing or could not be decoded.
            if (bitmap == null) {
                if (AccountUtils.isExternalPicturesAvailable(this)) {
                    File dirs = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/OriPicture/avatar/");
                    if (dirs.exists()) {
                        // Every cached avatar is deleted here, not only the one for this URL.
                        AccountUtils.deleteRecursively(dirs);
                    }
                }

                ImageResultCallback callback = new ImageResultCallback() {
                    @Override
                    public void onResult(String url1) {
                        Context context = getApplicationContext();
                        Bitmap bitmap1 = null;
                        // The callback rebuilds the same cache path from the outer url and reads
                        // it again after the download.
                        if (!TextUtils.isEmpty(url) && url.lastIndexOf("/") != -1 && AccountUtils.isExternalPicturesAvailable(context)) {
                            String substring = url.substring(url.lastIndexOf("/"));
                            String dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/OriPicture/avatar/" + substring;
                            try {
                                bitmap1 = BitmapFactory.decodeFile(dir);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // When the file still cannot be decoded, Glide loads the URL, with the
                        // default portrait used as placeholder and on error.
                        if (bitmap1 == null) {
                            Glide.with(getApplicationContext())
                                    .load(url)
                                    .apply(getRequestOptions())
                                    .into(portrait);
                        } else {
                            portrait.setImageBitmap(bitmap1);
                        }

                    }
                };
                // A download is started only when the URL contains a slash. Otherwise the callback
                // runs at once, which after the cache miss leads straight to Glide.
                if (!TextUtils.isEmpty(url) && url.lastIndexOf("/") != -1 && AccountUtils.isExternalPicturesAvailable(this)) {
                    String pathName = url.substring(url.lastIndexOf("/"));
                    File dirs = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/OriPicture/avatar/" + pathName);
                    if (!dirs.exists()) {
                        dirs.mkdirs();
                    }
                    //下载并保存图片到指定路径
                    String filePath = dirs.getPath();
                    // The download and save run on a separate thread so onCreate does not wait for
                    // them.
                    new Thread(new ImageLoadTask(url, filePath, callback)).start();
                } else {
                    callback.onResult(null);
                }

            } else {
                portrait.setImageBitmap(bitmap);
            }
        }else {
            Glide.with(getApplicationContext())
                    .load(url)
                    .apply(getRequestOptions())
                    .into(portrait);
        }

        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public final RequestOptions getRequestOptions() {
        // The same default drawable covers loading, a null model and a failed load.
        return new RequestOptions()
                .placeholder(R.drawable.xn_portrait_default)
                .fallback(R.drawable.xn_portrait_default)
                .error(R.drawable.xn_portrait_default);
    }
}
