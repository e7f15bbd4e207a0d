package com.transsion.xuanniao.account.center.view;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.core.content.FileProvider;

import com.transsion.xuanniao.account.model.data.AccountRes;
import com.transsion.xuanniao.account.server.AccountServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.account.storage.AccountStore;

// The host's part in the user-center tests: server, network, an account logged in on the device, waiting for answers
public class CenterHost {
    public static final AccountServer server = AccountServer.shared();

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static void network(boolean on) {
        ConnectivityManager cm = app().getSystemService(ConnectivityManager.class);
        NetworkCapabilities nc = ShadowNetworkCapabilities.newInstance();
        if (on) shadowOf(nc).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), nc);
    }

    // A server account (with a password unless null) whose tokens and copy the device holds, as after a login
    public static AccountServer.Account login(String password) {
        try {
            // FileProvider keeps the first test's paths, while each test has its own files dir
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        server.reset();
        network(true);
        AccountServer.Account a = server.addAccount("86-13800000001", null, password);
        a.profile.addProperty("nickname", "Ada");
        AccountServer.Session s = server.login(a);
        AccountStore.Holder.INSTANCE.saveToken(s.accessToken);
        AccountStore.Holder.INSTANCE.saveRefreshToken(s.refreshToken);
        AccountRes cached = new AccountRes();
        cached.username = a.get("username");
        cached.nickname = "cached";
        AccountStore.Holder.INSTANCE.saveAccount(cached);
        app().getSharedPreferences("AccountPrefs", 0).edit().clear().putBoolean("is_logged_in", true)
                .putString("pkg_sign", "test-sign").commit();
        return a;
    }

    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    // Runs the main looper until the condition holds (network answers arrive on other threads)
    public static void await(BooleanSupplier done) {
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
        ShadowLooper.idleMainLooper();
    }

    // A tap, after the debounce interval of the app's click listeners
    public static void click(View v) {
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
        v.performClick();
        ShadowLooper.idleMainLooper();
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
