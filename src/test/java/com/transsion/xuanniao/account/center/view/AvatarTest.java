/*
 * Robolectric tests for changing the avatar through CenterHost's helpers and test server. A photo
 * comes from the gallery or the camera, then goes to the crop screen. The tests answer each
 * started intent with receiveResult, writing the file the app expects first. Then they wait for
 * the upload and profile update to set avatarUrl on the server's account. The uploaded bytes are
 * compared with the photo that was written, and the tests check the screen's presenter, the cached
 * account and the preview screen.
 */
package com.transsion.xuanniao.account.center.view;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static com.transsion.xuanniao.account.center.view.CenterHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.model.data.AccountRes;
import com.transsion.xuanniao.account.server.AccountServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import app.account.storage.AccountStore;

@RunWith(RobolectricTestRunner.class)
public class AvatarTest {
    /**
     * These three are granted together and are also passed back in the permission result in the
     * personal-info test.
     */
    static final String[] PHOTO_PERMISSIONS = {CAMERA, WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE};

    // Gallery pick and crop in the user center, up to the crop screen's answer
    UserCenterActivity pickFromGallery(AccountServer.Account a) throws Exception {
        photoApps();
        shadowOf(app()).grantPermissions(PHOTO_PERMISSIONS);
        UserCenterActivity uc = open(UserCenterActivity.class, null);
        // The click waits until the account info has loaded, with the nickname as the sign.
        await(() -> "Ada".equals(uc.presenter.accountInfo.nickname));
        click(uc.findViewById(R.id.portrait));
        pick(1);
        ShadowActivity.IntentForResult gallery = started(uc);
        // The gallery is answered with a content URI; the screen then starts the crop screen,
        // which callers read with started(uc).
        shadowOf(uc).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        return uc;
    }

    // User center: gallery, crop, upload, update-profile; the new avatar is shown and can be previewed
    @Test
    public void changesTheAvatarInTheUserCenter() throws Exception {
        AccountServer.Account a = login("secret1");
        UserCenterActivity uc = pickFromGallery(a);
        ShadowActivity.IntentForResult crop = started(uc);
        // photo() writes the file the crop screen should produce and returns its bytes, which are
        // later compared with the upload.
        byte[] jpeg = photo(uc.photoPicker.photoFile);
        shadowOf(uc).receiveResult(crop.intent, Activity.RESULT_OK, null);
        // Both must hold: the server has an avatarUrl, and the info red point is no longer shown.
        await(() -> a.get("avatarUrl") != null && !shown(uc, R.id.infoRedPoint));
        assertArrayEquals(jpeg, server.avatar(a.get("avatarUrl")));
        assertEquals(a.get("avatarUrl"), uc.presenter.accountInfo.avatarUrl);

        // Once an avatar is set, tapping the portrait opens the preview with the avatar's address
        // in "url".
        click(uc.findViewById(R.id.portrait));
        Intent preview = shadowOf(app()).getNextStartedActivity();
        assertEquals(a.get("avatarUrl"), preview.getStringExtra("url"));
        ImageView big = open(PortraitPreviewActivity.class, preview).findViewById(R.id.portrait);
        // The image loads in the background, so this waits for a bitmap to be in the view.
        await(() -> big.getDrawable() instanceof BitmapDrawable);
        assertTrue(big.getDrawable() instanceof BitmapDrawable);
    }

    // The crop screen answers OK but wrote no photo: the upload fails and nothing is saved
    @Test
    public void uploadFailure() throws Exception {
        AccountServer.Account a = login("secret1");
        UserCenterActivity uc = pickFromGallery(a);
        // The crop answers OK without photo() having been called, so there is no file to upload.
        shadowOf(uc).receiveResult(started(uc).intent, Activity.RESULT_OK, null);
        String failed = uc.getString(R.string.xn_upload_img_failed);
        await(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(failed, ShadowToast.getTextOfLatestToast());
        assertNull(a.get("avatarUrl"));
    }

    // Personal info: permission request, camera, crop, upload; the account keeps the new avatar
    @Test
    public void changesTheAvatarInPersonalInfo() throws Exception {
        AccountServer.Account a = login("secret1");
        photoApps();
        PersonInfoActivity pi = open(PersonInfoActivity.class, null);
        await(() -> "Ada".equals(pi.presenter.account.nickname));
        click(pi.findViewById(R.id.portrait));
        // The first tap asks for permissions, CAMERA first, instead of opening the picker.
        assertEquals(CAMERA, shadowOf(pi).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app()).grantPermissions(PHOTO_PERMISSIONS);
        // The permission result is delivered by hand; new int[3] is all zeros, which equals
        // PackageManager.PERMISSION_GRANTED, so all three count as granted.
        pi.onRequestPermissionsResult(6007, PHOTO_PERMISSIONS, new int[3]);
        pick(0);
        ShadowActivity.IntentForResult camera = started(pi);
        // The camera intent carries request code 6005.
        assertEquals(6005, camera.requestCode);
        // The camera's output file must exist before the OK result, or there would be nothing to
        // crop.
        photo(new File(pi.portraitPicker.photoPath));
        shadowOf(pi).receiveResult(camera.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult crop = started(pi);
        byte[] jpeg = photo(pi.portraitPicker.photoFile);
        shadowOf(pi).receiveResult(crop.intent, Activity.RESULT_OK, null);
        // Waits until the presenter's account shows the same avatarUrl the server stored.
        await(() -> a.get("avatarUrl") != null && a.get("avatarUrl").equals(pi.presenter.account.avatarUrl));
        assertArrayEquals(jpeg, server.avatar(a.get("avatarUrl")));
        // The cached account in AccountStore also keeps the new address.
        assertEquals(a.get("avatarUrl"), AccountStore.Holder.INSTANCE.getAccount().avatarUrl);
    }

    // An avatar address without a slash: personal info and the preview open (Glide shows it)
    @Test
    public void avatarAddressWithoutSlash() {
        login("secret1");
        AccountRes cached = AccountStore.Holder.INSTANCE.getAccount();
        // The cached account gets an avatar address with no slash before any screen opens.
        cached.avatarUrl = "portrait.jpg";
        AccountStore.Holder.INSTANCE.saveAccount(cached);
        // Personal info opens on this address and stays open.
        assertFalse(open(PersonInfoActivity.class, null).isFinishing());
        Intent preview = new Intent(app(), PortraitPreviewActivity.class).putExtra("url", "portrait.jpg");
        assertFalse(open(PortraitPreviewActivity.class, preview).isFinishing());
    }
}
