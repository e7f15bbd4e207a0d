/*
 * Stands in for the contacts provider. install() registers it under ContactsContract.AUTHORITY,
 * lets a pick intent for phone numbers resolve to a picker activity, and grants READ_CONTACTS.
 * query() answers two cases: PHONE_ROW returns Carol's phone row, and an e-mail query for contact
 * id "3" returns her e-mail. Any other query gets an empty cursor with a data1 column, so a caller
 * must look up the e-mail by the phone row's contact_id (3), not by its row id (7).
 */
package com.transsion.xuanniao.account.center.view;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

// The phone's contacts for tests: Carol, whose phone row id (7) differs from her contact id (3), with one e-mail
// and a number written with brackets and a dot.
public class TestContacts extends ContentProvider {
    /**
     * The phone row URI that a picker result would carry.
     */
    public static final Uri PHONE_ROW = Uri.withAppendedPath(Phone.CONTENT_URI, "7");

    // Registers the provider, a picker for the pick intent and the read permission
    public static void install() {
        Robolectric.setupContentProvider(TestContacts.class, ContactsContract.AUTHORITY);
        Application app = RuntimeEnvironment.getApplication();
        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new ActivityInfo();
        picker.activityInfo.packageName = "com.android.contacts";
        picker.activityInfo.name = "Picker";
        // Gives the package manager a match for ACTION_PICK on Phone.CONTENT_URI, so the pick
        // intent resolves.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_PICK, Phone.CONTENT_URI), picker);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        if (uri.equals(PHONE_ROW)) {
            MatrixCursor phone = new MatrixCursor(new String[]{"_id", "contact_id", "display_name", "data1"});
            // The number is written with brackets and a dot to test how it is normalised.
            phone.addRow(new Object[]{7, 3, "Carol", "+86 (139) 0000.2222"});
            return phone;
        }
        MatrixCursor email = new MatrixCursor(new String[]{"data1"});
        // The selection must match the text exactly, with "3" as the argument. A differently
        // written selection, or argument "7", gets no row.
        if (uri.equals(Email.CONTENT_URI) && "contact_id = ?".equals(selection) && "3".equals(args[0])) {
            email.addRow(new Object[]{"carol@mail.com"});
        }
        return email;
    }

    @Override
    public boolean onCreate() { return true; }
    @Override
    public String getType(Uri uri) { return null; }
    @Override
    public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override
    public int delete(Uri uri, String selection, String[] args) { return 0; }
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
}
