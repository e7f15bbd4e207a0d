/*
 * Runs one activity under Robolectric with native graphics on a 360x640 dp xhdpi screen, then
 * prints its visible texts and saves a PNG of the window. System properties pick the activity and
 * whether an account starts logged in; a fixed two-second wait lets network answers settle before
 * the screen is read. Afterwards it reports the next activity the screen asked to start, if any.
 */
package com.transsion.xuanniao.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.transsion.xuanniao.account.center.view.UserCenterActivity;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

// The README's run command, not part of the test run: starts the server stand-in, launches an activity
// (-Dactivity=class name, default the manifest's MAIN one; -Dlogged=true to start logged in), prints the
// texts on screen and writes target/screen.png
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {

    @Test
    public void launch() throws Exception {
        // Boolean.getBoolean is true only when the system property equals "true", ignoring case;
        // any other value or none gives the logged-out reset.
        if (Boolean.getBoolean("logged")) {
            TestHost.login();
        } else {
            TestHost.reset();
        }
        // asSubclass below throws ClassCastException when the named class is not an Activity, and
        // Class.forName throws when the name is unknown.
        Class<?> cls = Class.forName(System.getProperty("activity", UserCenterActivity.class.getName()));
        Activity activity = Robolectric.buildActivity(cls.asSubclass(Activity.class), new Intent()).setup().get();
        long end = System.currentTimeMillis() + 2000;
        // Pumps the main looper for two seconds of wall time, so answers from OkHttp threads reach
        // the views before they are read.
        TestHost.await(() -> System.currentTimeMillis() > end);
        View root = activity.getWindow().getDecorView();
        print(root);
        // The bitmap takes the decor view's laid-out size; xhdpi is 2 px per dp, so a full 360x640
        // dp screen is 720x1280 px.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory; the stream throws if the target directory
        // does not exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + cls.getSimpleName() + " (written to target/screen.png)");
        // Only the first started activity after launch is reported.
        Intent next = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        if (next != null) System.out.println("started: " + next.getComponent().getClassName());
    }

    private static void print(View view) {
        // The return comes before the recursion, so a hidden or gone view hides all its children
        // from the printout too.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
