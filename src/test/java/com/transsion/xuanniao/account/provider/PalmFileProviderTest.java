package com.transsion.xuanniao.account.provider;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PalmFileProviderTest {

    // The avatar picker shares its photo file through the manifest's provider.
    @Test
    public void sharesAPictureFile() {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "avatar.jpg");
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".xn.fileProvider", file);
        assertEquals("content://com.transsion.xuanniao.account.xn.fileProvider/pictures/avatar.jpg", uri.toString());
    }
}
