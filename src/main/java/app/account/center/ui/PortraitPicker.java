/*
 * Drives avatar selection for a BaseActivity. checkPermissions requests camera and storage access
 * under code 6007; onPermissionResult then shows a camera-or-gallery dialog, and the chosen app
 * returns under 6005 or 6004. Both results feed cropImage, which starts a square crop under 6006
 * that writes into the fixed pic.jpg behind photoUri; on success the callback receives photoFile.
 * The activity must forward its permission and activity results here. photoUri and photoFile name
 * the crop output, while photoPath carries the timestamped camera file from capture to its result.
 */
package app.account.center.ui;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.account.email.AccountUtils;

import com.transsion.widgetslib.dialog.PromptDialog;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import tech.palm.lib.athena.AthenaImpl;

/**
 * 头像选择辅助类
 * 封装相机/相册流程、权限申请及裁剪逻辑
 */
public class PortraitPicker {
    public BaseActivity activity;
    public PhotoFileCallback callback;
    /**
     * Content URI of photoFile and the crop target. The pick dialog treats a null value as storage
     * being unavailable.
     */
    public Uri photoUri;
    /**
     * Fixed pic.jpg in the app's external pictures folder; this is the file the callback receives
     * after a crop.
     */
    public File photoFile;
    /**
     * Absolute path of the latest camera capture file. createImageFile sets it, and the 6005
     * result reads it.
     */
    public String photoPath;

    public interface PhotoFileCallback {
        void onPhotoReady(File file);
    }

    public PortraitPicker(BaseActivity activity, PhotoFileCallback callback) {
        this.activity = activity;
        this.callback = callback;
        // The crop target is prepared only when external pictures storage is available; otherwise
        // the pick dialog tries again before use.
        if (AccountUtils.isExternalPicturesAvailable(activity)) {
            preparePhotoFile();
        }
    }

    /**
     * Matches the 6007 request from checkPermissions. Any denied entry, or an empty array, shows a
     * dialog that outside touches cannot dismiss, offering the app settings or cancel.
     */
    public void onPermissionResult(int requestCode, int[] grantResults) {
        if (requestCode == 6007) {
            boolean allGranted = grantResults.length != 0 && isAllGranted(grantResults);
            if (allGranted) {
                showPickDialog();
            } else {
                new PromptDialog.Builder(activity, com.transsion.xuanniao.account.R.style.dialog_soft_input)
                        .setMessage(activity.getString(com.transsion.xuanniao.account.R.string.xn_authorization_note))
                        .setCanceledOnTouchOutside(false)
                        .setPositiveButton(activity.getString(com.transsion.xuanniao.account.R.string.xn_set), 
                                new PhotoSettingsListener(this))
                        .setNegativeButton(activity.getString(com.transsion.xuanniao.account.R.string.xn_cancel), 
                                new PhotoDenyCancelListener(this)).show();
            }
        }
    }

    /**
     * Routes results by request code: 6004 (gallery) and 6005 (camera) lead to cropImage, and 6006
     * (crop) goes to the callback. Only the crop branch requires RESULT_OK; the gallery branch
     * instead needs a non-null intent, and the camera branch needs the captured file to exist.
     * Each branch first stops with a toast if external storage is unavailable.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 6004) {
            if (!AccountUtils.isExternalPicturesAvailable(activity)) {
                activity.showToast(activity.getString(com.transsion.xuanniao.account.R.string.sd_card_not));
                return;
            }
            if (data != null) {
                Uri selectedImageUri = data.getData();
                // A plain file URI from the gallery is mapped to its MediaStore content URI when a
                // matching image row exists.
                if (selectedImageUri.toString().startsWith("file:///") 
                        && selectedImageUri.getScheme().equals("file")) {
                    selectedImageUri = fixFileUri(selectedImageUri);
                }
                // A URI from the specific photos provider authority is then unwrapped into the URI
                // encoded in its path.
                selectedImageUri = fixGooglePhotosUri(selectedImageUri);
                cropImage(selectedImageUri);
            }
        } else if (requestCode == 6005) {
            if (!AccountUtils.isExternalPicturesAvailable(activity)) {
                activity.showToast(activity.getString(com.transsion.xuanniao.account.R.string.sd_card_not));
                return;
            }
            Uri tempUri = null;
            File cameraFile = null;
            // The camera writes to photoPath, not photoUri, so its output is found through that
            // path; if that file was never written, nothing happens.
            if (photoPath != null) {
                cameraFile = new File(photoPath);
                if (cameraFile != null && cameraFile.exists()) {
                    // From API 24, file URIs exposed to other apps throw, so a content URI for the
                    // package's ".xn.fileProvider" authority is obtained through AccountUtils;
                    // older versions use a plain file URI.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        String authority = activity.getPackageName() + ".xn.fileProvider";
                        tempUri = AccountUtils.getFileUri(activity, authority, cameraFile);
                    } else {
                        tempUri = Uri.fromFile(cameraFile);
                    }
                    cropImage(tempUri);
                }
            }
        } else if (requestCode == 6006 && resultCode == Activity.RESULT_OK) {
            if (!AccountUtils.isExternalPicturesAvailable(activity)) {
                activity.showToast(activity.getString(com.transsion.xuanniao.account.R.string.sd_card_not));
                return;
            }
            // photoFile is the file behind photoUri, which the crop app was told to write into.
            if (callback != null) {
                callback.onPhotoReady(photoFile);
            }
        }
        Log.d("com.palm.id.log", "PortraitHelp requestCode: " + requestCode + " resultCode: " + resultCode);
    }

    /**
     * Returns true only if camera, write storage and read storage are all granted. Otherwise it
     * requests all three together under 6007 and returns false, and the outcome arrives at
     * onPermissionResult.
     */
    public boolean checkPermissions() {
        String[] permissions = {Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE};
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, permissions, 6007);
        return false;
    }

    /**
     * Item 0 starts the camera and any other item the gallery. Each path first reports the choice
     * to AthenaImpl, then requires available storage and a non-null photoUri, calling
     * preparePhotoFile once more if photoUri is null.
     */
    public void showPickDialog() {
        String[] items = new String[]{
                activity.getString(com.transsion.xuanniao.account.R.string.xn_change_avatar_list_1),
                activity.getString(com.transsion.xuanniao.account.R.string.xn_change_avatar_list_2)
        };
        AthenaImpl.getInstance(activity).photoFromShow();
        new PromptDialog.Builder(activity, com.transsion.xuanniao.account.R.style.dialog_soft_input)
                .setTitle(activity.getString(com.transsion.xuanniao.account.R.string.xn_change_avatar))
                .setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            AthenaImpl.getInstance(activity).photoFromCl("camera");
                            if (!AccountUtils.isExternalPicturesAvailable(activity)) {
                                activity.showToast(activity.getString(com.transsion.xuanniao.account.R.string.sd_card_not));
                                return;
                            }
                            if (photoUri == null) {
                                preparePhotoFile();
                            }
                            if (photoUri == null) {
                                activity.showToast(activity.getString(com.transsion.xuanniao.account.R.string.sd_card_not));
                                return;
                            }
                            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            // The camera is started only if some app can handle the capture
                            // intent; otherwise the click does nothing.
                            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                                File photo = null;
                                try {
                                    // A failure here is logged and leaves photo null, so the
                                    // camera is not started.
                                    photo = createImageFile();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                if (photo != null) {
                                    // This local variable shadows the photoUri field: the capture
                                    // goes to the timestamped file, while the field stays the crop
                                    // target.
                                    Uri photoUri;
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        String authority = activity.getPackageName() + ".xn.fileProvider";
                                        photoUri = AccountUtils.getFileUri(activity, authority, photo);
                                    } else {
                                        photoUri = Uri.fromFile(photo);
                                    }
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                                    activity.startActivityForResult(intent, 6005);
                                }
                            }
                        } else {
                            AthenaImpl.getInstance(activity).photoFromCl("photo");
                            if (!AccountUtils.isExternalPicturesAvailable(activity)) {
                                activity.showToast(activity.getString(com.transsion.xuanniao.account.R.string.sd_card_not));
                                return;
                            }
                            if (photoUri == null) {
                                preparePhotoFile();
                            }
                            if (photoUri == null) {
                                activity.showToast(activity.getString(com.transsion.xuanniao.account.R.string.sd_card_not));
                                return;
                            }
                            Intent intent = new Intent();
                            intent.setType("image/*");
                            intent.setAction("android.intent.action.GET_CONTENT");
                            // The chooser's result arrives in onActivityResult under 6004.
                            activity.startActivityForResult(
                                    Intent.createChooser(intent, "Select Image "), 6004);
                        }
                    }
                }).show();
    }

    /**
     * Always uses the same pic.jpg name, so each crop overwrites the previous one. Callers check
     * isExternalPicturesAvailable first, because the returned directory is used directly.
     */
    public final void preparePhotoFile() {
        File picturesDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        photoFile = new File(picturesDir.getAbsolutePath() + "/pic.jpg");
        String authority = activity.getPackageName() + ".xn.fileProvider";
        photoUri = AccountUtils.getFileUri(activity, authority, photoFile);
    }

    /**
     * Only builds the path and records it in photoPath; the camera app writes the file. The name
     * is JPEG_ plus a yyyyMMdd_HHmmss timestamp formatted with Locale.US, so the digits stay ASCII
     * in any locale.
     */
    public final File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File storageDir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File imageFile = new File(storageDir, "JPEG_" + timeStamp + ".jpg");
        photoPath = imageFile.getAbsolutePath();
        return imageFile;
    }

    /**
     * Starts the system crop action with a 1:1 aspect ratio and a 300x300 output. It writes a JPEG
     * into photoUri instead of returning bitmap data, so success is reported only through the 6006
     * result.
     */
    public final void cropImage(Uri imageUri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(imageUri, "image/*");
        // From API 24 the source may be a content URI, so read access to it is granted together
        // with the intent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);
        Context context = activity;
        List<ResolveInfo> resInfoList = context.getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // Every app that can handle the crop gets read and write access to photoUri, so it can
        // write its output there.
        if (!resInfoList.isEmpty()) {
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                context.grantUriPermission(packageName, photoUri,
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        }
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", false);
        intent.putExtra("output", photoUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        // If no crop app resolves, nothing starts and the callback is never reached.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivityForResult(intent, 6006);
        }
    }

    /**
     * Also returns true for an empty array; onPermissionResult checks the length first.
     */
    private boolean isAllGranted(int[] grantResults) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Looks up the MediaStore image whose DATA column equals the decoded path; if several rows
     * match, the last _ID wins. When there is no row, or the _ID is 0, the original URI is
     * returned. For example, _ID 42 is appended to the external images media path.
     */
    private Uri fixFileUri(Uri uri) {
        String filePath = uri.getEncodedPath();
        if (filePath != null) {
            filePath = Uri.decode(filePath);
            ContentResolver resolver = activity.getContentResolver();
            StringBuffer buff = new StringBuffer();
            buff.append("(")
                    .append(MediaStore.Images.ImageColumns.DATA)
                    .append("=")
                    .append("?")
                    .append(")");
            Cursor cur = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.ImageColumns._ID},
                    buff.toString(), new String[]{filePath}, null);
            int index = 0;
            cur.moveToFirst();
            while (!cur.isAfterLast()) {
                index = cur.getInt(cur.getColumnIndex(MediaStore.MediaColumns._ID));
                cur.moveToNext();
            }
            cur.close();
            if (index != 0) {
                return Uri.parse("content://media/external/images/media/" + index);
            }
        }
        return uri;
    }

    /**
     * For that one provider authority, takes the text after the first "/1/" up to the next "/",
     * URL-decodes it as UTF-8 and parses it as the new URI. If either marker is missing, the URI
     * is returned unchanged.
     */
    private Uri fixGooglePhotosUri(Uri uri) {
        if (uri.getAuthority().equals("com.google.android.apps.photos.contentprovider")) {
            try {
                String[] split = uri.toString().split("/1/");
                if (split.length > 1) {
                    int end = split[1].indexOf("/");
                    if (end != -1) {
                        String url = split[1].substring(0, end);
                        String decoded = URLDecoder.decode(url, "UTF-8");
                        uri = Uri.parse(decoded);
                    }
                }
            } catch (UnsupportedEncodingException ex) {
                ex.printStackTrace();
            }
        }
        return uri;
    }
}
