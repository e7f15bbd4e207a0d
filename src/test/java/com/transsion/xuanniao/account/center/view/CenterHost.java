package com.transsion.xuanniao.account.center.view;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.transsion.xuanniao.account.TestHost;
import com.transsion.xuanniao.account.model.data.AccountRes;
import com.transsion.xuanniao.account.server.AccountServer;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import app.account.storage.AccountStore;

// The user-center tests' part beyond TestHost: a device copy unlike the server's, dialogs, the photo apps
public class CenterHost extends TestHost {

    // TestHost's logged-in account (with a password unless null), whose device copy has another nickname
    public static AccountServer.Account login(String password) {
        AccountServer.Account a = login("86-13800000001", null, password);
        AccountRes cached = AccountStore.Holder.INSTANCE.getAccount();
        cached.nickname = "cached";
        AccountStore.Holder.INSTANCE.saveAccount(cached);
        return a;
    }

    // The activity that a started for a result, with its request code
    public static ShadowActivity.IntentForResult started(Activity a) {
        return shadowOf(a).getNextStartedActivityForResult();
    }

    public static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    // Taps row i of the list in the latest dialog
    public static void pick(int i) {
        ListView list = find(dialog().getWindow().getDecorView(), ListView.class);
        list.performItemClick(null, i, i);
        ShadowLooper.idleMainLooper();
    }

    public static <V extends View> V find(View root, Class<V> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                V v = find(((ViewGroup) root).getChildAt(i), type);
                if (v != null) return v;
            }
        }
        return null;
    }

    // The system's camera and crop screens, which the avatar picker starts by action
    public static void photoApps() throws IntentFilter.MalformedMimeTypeException {
        String[] actions = {"android.media.action.IMAGE_CAPTURE", "com.android.camera.action.CROP"};
        for (String action : actions) {
            ComponentName c = new ComponentName("com.android.camera", action);
            IntentFilter filter = new IntentFilter(action);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            if (action.endsWith("CROP")) filter.addDataType("image/*");
            shadowOf(app().getPackageManager()).addActivityIfNotPresent(c);
            shadowOf(app().getPackageManager()).addIntentFilterForActivity(c, filter);
        }
    }

    // A JPEG written where the camera or crop screen was told to put it
    public static byte[] photo(File file) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        Files.write(file.toPath(), out.toByteArray());
        return out.toByteArray();
    }

    public static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
