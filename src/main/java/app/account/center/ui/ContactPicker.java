/*
 * Lets an activity pick a contact and read its name, phone number and email. The activity calls
 * checkContactPermission first: if READ_CONTACTS is granted it can call launchPicker, otherwise a
 * request under code 5001 or a rationale dialog is shown. The activity must forward permission
 * results to onPermissionResult, which launches the picker once the permission is granted. It must
 * also forward the picker's result to handleContactResult, which matches code 5002, reads the
 * chosen row and reports it to the callback.
 */
package app.account.center.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.account.email.AccountUtils;

import com.transsion.widgetslib.dialog.PromptDialog;

/**
 * 联系人选择器
 * 封装通讯录权限申请、联系人读取逻辑
 */
public class ContactPicker {
    public Activity activity;
    public ContactCallback callback;

    public interface ContactCallback {
        void onContactSelected(String name, String phone, String email);
    }

    public ContactPicker(Activity activity, ContactCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * Ignores other request codes and a null intent; resultCode is not consulted.
     */
    public void handleContactResult(int requestCode, Intent data) {
        if (requestCode == 5002 && data != null) {
            Uri contactUri = data.getData();
            Cursor cursor = null;
            try {
                cursor = activity.getContentResolver().query(contactUri, null, null, null, null);
                // A missing or empty cursor returns early, and the finally block still closes a
                // non-null cursor.
                if (cursor == null || cursor.getCount() == 0) {
                    return;
                }
                // Only the first row is read. The column names fit the phone data table that
                // launchPicker picks from, where data1 holds the number.
                cursor.moveToNext();
                String contactId = cursor.getString(cursor.getColumnIndex("contact_id"));
                String name = cursor.getString(cursor.getColumnIndex("display_name"));
                String phone = cursor.getString(cursor.getColumnIndex("data1"));
                if (callback != null) {
                    // The email lookup runs only when there is a callback to receive the result.
                    String email = lookupEmail(contactId);
                    callback.onContactSelected(name, phone, email);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Returns true only when READ_CONTACTS is already granted. Otherwise it returns false after
     * requesting the permission, or, when the system says a rationale should be shown, after
     * showing the settings dialog instead of requesting.
     */
    public boolean checkContactPermission() {
        String[] permissions = {Manifest.permission.READ_CONTACTS};
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS) 
                != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_CONTACTS)) {
                ActivityCompat.requestPermissions(activity, permissions, 5001);
            } else {
                showPermissionRationale();
            }
            return false;
        }
        return true;
    }

    public void onPermissionResult(int requestCode, int[] grantResults) {
        if (requestCode == 5001) {
            // An empty results array, which the platform delivers when the request is interrupted,
            // counts as denied.
            boolean allGranted = grantResults.length != 0 && isAllGranted(grantResults);
            if (allGranted) {
                launchPicker();
            } else {
                showPermissionRationale();
            }
        }
    }

    public void launchPicker() {
        // Picks from phone-number entries, so the returned URI points at a phone data row and not
        // at a contact.
        Intent intent = new Intent("android.intent.action.PICK", ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
        // If no app can handle the pick intent, nothing is started and the caller is not told.
        boolean canHandle = activity.getPackageManager().queryIntentActivities(intent, 0).size() > 0;
        if (canHandle) {
            activity.startActivityForResult(intent, 5002);
        }
    }

    /**
     * The positive button opens the app settings screen built by AccountUtils; the negative button
     * only dismisses the dialog.
     */
    public final void showPermissionRationale() {
        new PromptDialog.Builder(activity, com.transsion.xuanniao.account.R.style.dialog_soft_input)
                .setMessage(activity.getString(com.transsion.xuanniao.account.R.string.xn_authorization_note))
                .setPositiveButton(activity.getString(com.transsion.xuanniao.account.R.string.xn_set), 
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = AccountUtils.buildAppSettingsIntent(activity);
                                activity.startActivity(intent);
                            }
                        })
                .setNegativeButton(activity.getString(com.transsion.xuanniao.account.R.string.xn_cancel), null).show();
    }

    @SuppressLint("all")
    public final String lookupEmail(String contactId) {
        Cursor cursor = activity.getContentResolver().query(
                ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, 
                "contact_id = ?", new String[]{contactId}, null);
        if (cursor == null) {
            return "";
        }
        try {
            String email;
            if (cursor.getCount() == 0) {
                email = "";
            } else {
                cursor.moveToNext();
                email = cursor.getString(cursor.getColumnIndex("data1"));
            }
            return email;
        } finally {
            cursor.close();
        }
    }

    /**
     * Also returns true for an empty array; onPermissionResult rules that case out first.
     */
    private boolean isAllGranted(int[] grantResults) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
