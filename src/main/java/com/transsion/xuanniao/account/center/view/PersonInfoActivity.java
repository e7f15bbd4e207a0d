/*
 * This activity shows and edits the signed-in user's profile: avatar, nickname, account ID, full
 * name, gender, birthday, region, addresses and signature. onCreate reads a login flag from shared
 * preferences. If the user is logged in, it builds the page at once; otherwise it starts the login
 * screen for a result and builds the page only when that result is RESULT_OK. setupPage creates a
 * PersonInfoPresenter and sets this activity as its view, so the presenter's results can reach the
 * AccountInfoView methods implemented here. Each profile row opens either a dialog, whose outcome
 * flows back through a PersonInfoCallback, or a child activity, whose result returns in
 * onActivityResult under request code 1007 or 1008. Avatar bitmaps are cached as files under the
 * app's external Pictures directory in OriPicture/avatar, keyed by the last segment of the avatar
 * URL.
 */
package com.transsion.xuanniao.account.center.view;

import account.presenter.view.AccountInfoView;
import account.presenter.view.PersonInfoPresenter;
import app.account.center.ui.AccountIdDialog;
import app.account.center.ui.AutographCancelListener;
import app.account.center.ui.AutographConfirmListener;
import app.account.center.ui.AutographDialog;
import app.account.center.ui.AutographFocusRunnable;
import app.account.center.ui.BirthdayCancelListener;
import app.account.center.ui.BirthdayConfirmListener;
import app.account.center.ui.BirthdayHolder;
import app.account.center.ui.DateChangeListener;
import app.account.center.ui.EmptyDismissListener;
import app.account.center.ui.NameCancelListener;
import app.account.center.ui.NameConfirmListener;
import app.account.center.ui.NameDialogHolder;
import app.account.center.ui.NameShowListener;
import app.account.center.ui.PersonInfoCallback;
import app.account.center.ui.PortraitPicker;
import app.account.center.ui.SexCancelListener;
import app.account.center.ui.SexConfirmListener;
import app.account.center.ui.SexDialogHolder;
import app.account.center.ui.SexSelectListener;
import app.account.email.AccountUtils;
import app.account.network.HandlerHolder;
import app.account.popup.DebouncedClickListener;
import app.account.popup.DismissListener;
import app.account.popup.NickNameDialog;
import app.account.popup.NicknameCancelListener;
import app.account.popup.NicknameConfirmListener;
import app.account.popup.ShowFocusListener;
import app.account.provider.AccountNotifier;
import app.account.provider.ProviderUris;
import app.account.storage.AccountStore;
import app.account.util.ImageLoadTask;
import app.account.util.ImageResultCallback;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.transsion.widgetslib.dialog.OSDateTimePickerDialog;
import com.transsion.widgetslib.dialog.PromptDialog;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.account.comm.widget.NickNameInput;
import com.transsion.xuanniao.account.comm.widget.RoundImageView;
import com.transsion.xuanniao.account.login.view.CountrySelectActivity;
import com.transsion.xuanniao.account.login.view.LoginActivity;
import com.transsion.xuanniao.account.model.data.AccountRes;
import com.transsion.xuanniao.account.model.data.AddressesListRes;
import com.transsion.xuanniao.account.model.data.CountryData;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import tech.palm.lib.athena.AthenaImpl;
import tech.palm.lib.user.UserInfoImpl;

/**
 * 个人信息界面
 */
public class PersonInfoActivity extends BaseActivity implements AccountInfoView {
    public static int cachedValue;
    /**
     * Request code for the login screen. onActivityResult checks it before the region (1007) and
     * address (1008) codes, so it must stay distinct from them.
     */
    public int loginRequestCode = 1001;
    /**
     * Created only in setupPage, so it stays null if the user never completes login. onDestroy,
     * onSaveInstanceState and onRestoreInstanceState all check it for null before use.
     */
    public PersonInfoPresenter presenter;
    /**
     * Replaced by a new dialog on each click of the ID row when the ID may still be changed;
     * onUsernameChanged and reopenAccountIdDialog read it afterwards.
     */
    public AccountIdDialog accountIdDialog;
    /**
     * Created in bindViews. It holds the photo path, URI and output file that are saved and
     * restored with the instance state, and it receives every activity result and permission
     * result.
     */
    public PortraitPicker portraitPicker;
    /**
     * The same view as R.id.address. Whatever text it shows is written to UserInfoImpl in onPause
     * and shown again by bindViews the next time the page opens.
     */
    public TextView addressView;

    /**
     * Builds the page once login is confirmed. presenter.view must be set before showAccount is
     * reached through it, and the cached account fills the views before loadAccount and
     * loadAddresses are issued.
     */
    public final void setupPage() {
        setContentView(R.layout.xn_activity_person_info);

        presenter = new PersonInfoPresenter();
        presenter.view = this;
        // The store may hold no account, for example right after a first login. In that case no
        // cached data is shown, and the views keep their layout text until the presenter reports
        // an account.
        AccountRes account = AccountStore.Holder.INSTANCE.getAccount();
        if (account != null) {
            presenter.account = account;
            presenter.state = account.state;
            presenter.view.showAccount(account);
        }

        // Records, for analytics, the country code that CountryData derives from presenter.state,
        // the stored region name.
        AthenaImpl.getInstance(getApplicationContext()).saveSelectCountryCode(CountryData.getCode(this, presenter.state));
        presenter.loadAccount(null);
        presenter.loadAddresses();

        getActionBar().setTitle(getString(R.string.xn_person_info));
        getActionBar().setDisplayHomeAsUpEnabled(true);
        // Runs after setContentView, so every findViewById inside bindViews resolves against this
        // layout.
        bindViews();

        // Logs the page impression with a JSON summary of the security status of
        // presenter.account, which is the cached account if one was found.
        AthenaImpl.getInstance(this).myInfoShow(AccountUtils.buildSecurityStatusJson(presenter.account));
    }

    /**
     * Each call creates a new PortraitPicker and replaces the previous one; onRestoreInstanceState
     * relies on this and then writes the saved paths onto the new picker. Every row gets its own
     * ViewClickListener, which dispatches by view id.
     */
    public final void bindViews() {
        portraitPicker = new PortraitPicker(this, new PortraitPicker.PhotoFileCallback() {
            @Override
            public void onPhotoReady(File file) {
                // Once the picker has a photo file, the upload starts with the extension "jpg" and
                // the file's byte length. The same file is read back later in showUploadedAvatar
                // through portraitPicker.photoFile.
                presenter.uploadAvatar("jpg", file.length());
            }
        });
        findViewById(R.id.portrait).setOnClickListener(new ViewClickListener());
        findViewById(R.id.nicknameL).setOnClickListener(new ViewClickListener());
        findViewById(R.id.usernameL).setOnClickListener(new ViewClickListener());
        findViewById(R.id.fullNameL).setOnClickListener(new ViewClickListener());
        findViewById(R.id.genderL).setOnClickListener(new ViewClickListener());
        findViewById(R.id.birthdayL).setOnClickListener(new ViewClickListener());
        findViewById(R.id.regionL).setOnClickListener(new ViewClickListener());
        findViewById(R.id.addressL).setOnClickListener(new ViewClickListener());
        findViewById(R.id.signatureL).setOnClickListener(new ViewClickListener());

        addressView = findViewById(R.id.address);
        // Shows the text saved in onPause, or the "not filled in" string when nothing was saved.
        // showAddressList overwrites it when the address list arrives.
        addressView.setText(TextUtils.isEmpty(UserInfoImpl.getInstance().getAddress()) ? getString(R.string.xn_not_filled_in) :
                UserInfoImpl.getInstance().getAddress());
    }

    /**
     * Returns the "not filled in" placeholder for null or empty strings. For example, a null
     * birthday is shown as that placeholder rather than as blank text.
     */
    public final String valueOrDefault(String str) {
        return TextUtils.isEmpty(str) ? getString(R.string.xn_not_filled_in) : str;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reads the key "is_logged_in" from the private file "AccountPrefs". The default is false,
        // so a missing key counts as logged out.
        SharedPreferences sp = getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE);
        boolean isLoggedIn = sp.getBoolean("is_logged_in", false);
        if (isLoggedIn) {
            setupPage();
        } else {
            // Forwards the caller's "source" extra to the login screen and sets "isFinish" to
            // true. The page is built later, in onActivityResult, if login returns RESULT_OK.
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("source", getIntent().getStringExtra("source"));
            intent.putExtra("isFinish", true);
            startActivityForResult(intent, loginRequestCode);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The presenter exists only if the page was built, so the exit event is logged only in
        // that case. Clearing presenter.view drops the presenter's reference to this finished
        // activity.
        if (presenter != null) {
            AthenaImpl.getInstance(getApplication()).exitMyInfo(AccountUtils.buildSecurityStatusJson(presenter.account));
            presenter.view = null;
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the account under "account" lets onRestoreInstanceState show it again without
        // waiting for the presenter.
        if (presenter != null) {
            AccountRes accountRes = presenter.account;
            if (accountRes != null) {
                outState.putSerializable("account", accountRes);
            }
        }
        // The picker's photo path, URI and output file are saved so onRestoreInstanceState can put
        // them back on the picker that bindViews creates for the rebuilt activity.
        if (portraitPicker != null) {
            outState.putString("currentPhotoPath", portraitPicker.photoPath);
            outState.putString("imageUri", String.valueOf(portraitPicker.photoUri));
            outState.putString("outFile", portraitPicker.photoFile.getAbsolutePath());
        }
    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The account is restored only when a presenter exists, meaning setupPage already ran in
        // onCreate. The restored account is shown through the presenter's view, which is this
        // activity.
        if (savedInstanceState.containsKey("account") && presenter != null) {
            AccountRes account = (AccountRes) savedInstanceState.getSerializable("account");
            if (account != null) {
                presenter.account = account;
                presenter.state = account.state;
                presenter.view.showAccount(account);
            }
            // Creates a new picker and rebinds the rows; the picker's saved fields are copied onto
            // it just below.
            bindViews();
        }

        if (portraitPicker != null) {
            if (savedInstanceState.containsKey("currentPhotoPath")) {
                portraitPicker.photoPath = savedInstanceState.getString("currentPhotoPath");
            }
            if (savedInstanceState.containsKey("imageUri")) {
                // An empty saved URI string is skipped, which leaves the picker's own photoUri as
                // it is.
                if (!TextUtils.isEmpty(savedInstanceState.getString("imageUri"))) {
                    portraitPicker.photoUri = Uri.parse(savedInstanceState.getString("imageUri"));
                }
            }
            if (savedInstanceState.containsKey("outFile")) {
                portraitPicker.photoFile = new File(savedInstanceState.getString("outFile"));
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action bar's Up button simply closes the page.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("com.palm.id.log", "requestCode:" + requestCode + "  resultCode:" + resultCode);
        // Login result: RESULT_OK builds the page, and any other result closes the activity, so
        // the page is not shown without a completed login.
        if (requestCode == loginRequestCode){
            if (resultCode == RESULT_OK){
                setupPage();
            }else{
                finish();
            }
        }else if (requestCode == 1007) {
            if (resultCode == RESULT_OK && data != null) {
                String name = data.getStringExtra("key_name");
                String cc = data.getStringExtra("key_cc");
                HashMap<String,String> map = new HashMap<>();
                map.put("state",name);
                map.put("countryCode",cc);
                map.put("countryName",CountryData.getEnName(this,name));
                presenter.updateProfileFields(map,"state",true);
                // Refreshes the analytics country code from the newly chosen region name, as
                // setupPage does for the stored one.
                AthenaImpl.getInstance(getApplicationContext()).saveSelectCountryCode(CountryData.getCode(this, name));
            }
        } else if (requestCode == 1008) {
            // Result from the address screen. The result code is not checked; any non-null intent
            // replaces presenter.addresses, which is what the address row sends back to that
            // screen the next time it is opened.
            if (data != null) {
                ArrayList<AddressesListRes.Address> result = (ArrayList<AddressesListRes.Address>) data.getSerializableExtra("addresses");
                presenter.addresses = result;
                showAddressList(result);
            }
        }
        // Every result, whatever its request code, including 1001, 1007 and 1008, is also passed
        // to the picker.
        if (portraitPicker != null) {
            portraitPicker.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (addressView != null) {
            // Saves the displayed text, not an address record. After showAddressList runs, this
            // may be a summary such as the address-count string or the default-address label.
            UserInfoImpl.getInstance().saveAddress(addressView.getText().toString());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the grant results so the picker can act on the permissions it asked for.
        portraitPicker.onPermissionResult(requestCode, grantResults);
    }

    /**
     * 显示用户信息
     */
    @Override
    public void showAccount(AccountRes account) {
        // Stores the account as the new cached copy, and keeps its country code on the presenter
        // for the region row's click.
        AccountStore.Holder.INSTANCE.saveAccount(account);
        presenter.countryCode = account.countryCode;
        RoundImageView portrait = findViewById(R.id.portrait);
        // With external pictures storage, the avatar is looked up in the file cache first. The
        // cache name is the URL's last segment including its slash: a URL ending in /photo.png
        // maps to Pictures/OriPicture/avatar//photo.png.
        if(AccountUtils.isExternalPicturesAvailable(this)) {
            Bitmap bitmap = null;
            String url = account.avatarUrl;
            if(!TextUtils.isEmpty(url) && url.lastIndexOf("/") != -1) {
                if(AccountUtils.isExternalPicturesAvailable(this)) {
                    String fileName = url.substring(url.lastIndexOf("/"));
                    String path =  getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/OriPicture/avatar/" + fileName;
                    try {
                        bitmap = BitmapFactory.decodeFile(path);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // On a cache miss, the whole avatar cache directory is deleted, so no stale avatar
            // stays beside the one about to be downloaded.
            if (bitmap == null) {
                if(AccountUtils.isExternalPicturesAvailable(this)) {
                    File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/OriPicture/avatar/");
                    if (file.exists()) {
                        AccountUtils.deleteRecursively(file);
                    }
                }
                // Runs after the download attempt. It ignores its path argument, rebuilds the same
                // cache path from the URL and decodes it. If decoding gives nothing, it loads the
                // URL with Glide, which shows xn_portrait_default for a null model or a failed
                // load.
                ImageResultCallback callback = new ImageResultCallback() {
                    @Override
                    public void onResult(String path) {
                        Bitmap bitmap = null;
                        String url = account.avatarUrl;
                        if(!TextUtils.isEmpty(url) && url.lastIndexOf("/") != -1) {
                            if(AccountUtils.isExternalPicturesAvailable(PersonInfoActivity.this)) {
                                String fileName = url.substring(url.lastIndexOf("/"));
                                String filePath =  getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/OriPicture/avatar/" + fileName;
                                try {
                                    bitmap = BitmapFactory.decodeFile(filePath);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        if (bitmap == null) {
                            Glide.with(getApplicationContext())
                                    .load(account.avatarUrl)
                                    .apply(new RequestOptions()
                                            .fallback(R.drawable.xn_portrait_default)
                                            .error(R.drawable.xn_portrait_default))
                                    .into(portrait);
                        } else {
                            portrait.setImageBitmap(bitmap);
                        }
                    }
                };
                String originalPath = account.avatarUrl;
                // Without a usable URL or storage, the download is skipped and the callback runs
                // at once. Its decode step is also skipped, so it goes straight to Glide.
                if (TextUtils.isEmpty(originalPath) || originalPath.lastIndexOf("/") == -1 || !AccountUtils.isExternalPicturesAvailable(this)){
                    callback.onResult(null);
                } else {
                    String fileName = originalPath.substring(originalPath.lastIndexOf("/"));
                    File appDirectory = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/OriPicture/avatar/" + fileName);
                    if (!appDirectory.exists()) {
                        appDirectory.mkdirs();
                    }
                    String imageSavePath = appDirectory.getPath();
                    // The download and save run on a plain background thread, and the callback is
                    // handed to ImageLoadTask.
                    new Thread(new ImageLoadTask(originalPath, imageSavePath, callback)).start();
                }
            } else {
                portrait.setImageBitmap(bitmap);
            }
        } else {
            // Without external pictures storage, no file cache is used, and the URL always goes
            // through Glide with the default portrait as fallback and error image.
            Glide.with(getApplicationContext())
                    .load(account.avatarUrl)
                    .apply(new RequestOptions()
                            .fallback(R.drawable.xn_portrait_default)
                            .error(R.drawable.xn_portrait_default))
                    .into(portrait);
        }
        TextView nickName = findViewById(R.id.nickName);
        // An empty nickname falls back to the username, so this row never relies on the "not
        // filled in" placeholder.
        nickName.setText(TextUtils.isEmpty(account.nickname)
                            ? account.username
                            : account.nickname);
        TextView username = findViewById(R.id.username);
        username.setText(valueOrDefault(account.username));

        TextView fullName = findViewById(R.id.fullName);
        fullName.setText(valueOrDefault(account.fullName));
        TextView gender = findViewById(R.id.gender);
        // Uses the same gender codes as the gender dialog: 1 and 2 have their own strings, and any
        // other value, such as 0, shows the secrecy text.
        if (presenter.getGender() == 1) {
            gender.setText(getString(R.string.xn_man));
        } else if (presenter.getGender() == 2) {
            gender.setText(getString(R.string.xn_female));
        } else {
            gender.setText(getString(R.string.xn_secrecy));
        }
        TextView birthday = findViewById(R.id.birthday);
        birthday.setText(valueOrDefault(account.birthday));
        TextView region = findViewById(R.id.region);
        region.setText(valueOrDefault(account.state));
        TextView tvSignature = findViewById(R.id.signature);
        tvSignature.setText(valueOrDefault(account.signature));

        // This is the same test the ID row's click handler uses. When an account exists and its
        // remaining modify count is 0 or less, the row is dimmed to 40% opacity and clicks show a
        // toast instead of the dialog.
        boolean canModifiedId = presenter.account == null || presenter.account.usernameModifyRemainTimes > 0;
        if (!canModifiedId) {
            findViewById(R.id.usernameL).setAlpha(0.4f);
        }
    }

    @Override
    public void showUploadedAvatar(String avatarUrl) {
        // Saves presenter.account, rather than an argument, as the cached account.
        AccountStore.Holder.INSTANCE.saveAccount(presenter.account);
        if(AccountUtils.isExternalPicturesAvailable(this)) {
            String avatarImagePath = portraitPicker.photoFile.getPath();
            Bitmap avatarBitmap = null;
            try {
                // The picked file is decoded here, on the calling thread, before the background
                // thread below deletes it. This order is what lets the new avatar appear at once.
                avatarBitmap = BitmapFactory.decodeFile(avatarImagePath);
            } catch (Exception e) {
                e.printStackTrace();
            }
            RoundImageView trulyAvatar = findViewById(R.id.portrait);
            if (avatarBitmap != null) {
                trulyAvatar.setImageBitmap(avatarBitmap);
            }
            // A final copy is needed so the anonymous Runnable can capture the decoded bitmap.
            final Bitmap finalAvatarBitmap = avatarBitmap;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Deletes the uploaded photo file and clears the old avatar cache. It then
                    // writes the bitmap as PNG at the new URL's cache path, so showAccount finds
                    // it later without downloading; for example, a URL ending in /new.jpg is saved
                    // at OriPicture/avatar//new.jpg.
                    deleteAvatarFile();
                    Context app = getApplicationContext();
                    if(AccountUtils.isExternalPicturesAvailable(app)) {
                        File file = new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/OriPicture/avatar/");
                        if (file.exists()) {
                            AccountUtils.deleteRecursively(file);
                        }
                    }
                    Context context = getApplicationContext();
                    String originalPath = avatarUrl;
                    Bitmap bitmap = finalAvatarBitmap;
                    if (!TextUtils.isEmpty(originalPath) && originalPath.lastIndexOf("/") != -1 && AccountUtils.isExternalPicturesAvailable(context) && bitmap != null){
                        String fileName = originalPath.substring(originalPath.lastIndexOf("/"));
                        File appDirectory = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/OriPicture/avatar/" + fileName);
                        if (!appDirectory.exists()) {
                            appDirectory.mkdirs();
                        }
                        String imageSavePath = appDirectory.getPath();
                        AccountUtils.saveBitmapAsPng(imageSavePath, bitmap);
                    }
                }
            }).start();
        }
    }

    @Override
    @SuppressLint("StringFormatInvalid")
    public void showAddressList(ArrayList<AddressesListRes.Address> list) {
        // A null or empty list shows "not filled in"; otherwise the first entry with defaultFlag
        // set is used, and entries after it are not checked.
        if (list != null && list.size() > 0) {
            AddressesListRes.Address defaultAddress = null;
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).defaultFlag) {
                    defaultAddress = list.get(i);
                    break;
                }
            }
            TextView address = findViewById(R.id.address);
            if (defaultAddress == null) {
                // With no default entry, the row shows the count string: a list of three addresses
                // formats xn_address_num with 3.
                address.setText(getFormattedString(R.string.xn_address_num,list.size()));
            } else {
                if (TextUtils.isEmpty(defaultAddress.label)){
                    address.setText(getString(R.string.xn_address_default_set));
                } else {
                    // A default entry labeled Home shows the xn_address_default text followed by
                    // ":Home". A default entry without a label shows xn_address_default_set
                    // instead.
                    address.setText(getString(R.string.xn_address_default) + ":" + defaultAddress.label);
                }
            }
        }else{
            addressView.setText(getString(R.string.xn_not_filled_in));
        }
    }

    @Override
    public File getAvatarFile() {
        // Returns the picker's current output file, the same file whose length was passed to
        // uploadAvatar.
        return portraitPicker.photoFile;
    }

    @Override
    public void deleteAvatarFile() {
        // Does nothing when no picker exists or when its file is missing or not a regular file.
        if (portraitPicker == null) {
            return;
        }
        File file = portraitPicker.photoFile;
        if (file != null && file.isFile()) {
            file.delete();
        }
    }

    @Override
    public void onUsernameChanged() {
        // Closes the ID dialog if it is still showing, then signals the account change through
        // AccountNotifier on ProviderUris.settingUri.
        if (accountIdDialog.dialog != null && accountIdDialog.dialog.isShowing()) {
            accountIdDialog.dialog.dismiss();
        }
        AccountNotifier.notifyAccountChanged(this, ProviderUris.settingUri, null);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void reopenAccountIdDialog() {
        // Shows the ID dialog again with the presenter's current username. It then clears the
        // error state, disables confirm and records the input's current text as currentId.
        accountIdDialog.show(this, presenter.getUsername());
        if (accountIdDialog != null) {
            accountIdDialog.formatView.setError(0);
            accountIdDialog.confirmButton.setEnabled(false);
            accountIdDialog.currentId = accountIdDialog.accountIdInput.getText();
        }
    }

    /**
     * Each row gets its own instance. The activity field gives the dialogs a Context, and
     * onDebouncedClick is the hook the DebouncedClickListener base calls.
     */
    public class ViewClickListener extends DebouncedClickListener {
        public final PersonInfoActivity activity = PersonInfoActivity.this;

        @Override
        public void onDebouncedClick(View v) {
            if (v.getId() == R.id.portrait) {
                AthenaImpl.getInstance(PersonInfoActivity.this).myPhotoCl();
                // A dialog opens only when checkPermissions reports the needed permissions;
                // otherwise this click shows nothing.
                if (portraitPicker.checkPermissions()) {
                    portraitPicker.showPickDialog();
                }
            } else if (v.getId() == R.id.nicknameL) {
                AthenaImpl.getInstance(PersonInfoActivity.this).myNicknameCl();
                // A new dialog object is created on each click, so its dialog field starts null
                // and the builder branch below runs.
                NickNameDialog nickNameDialog = new NickNameDialog();
                NickNameDialog.DialogListener listener = new NickNameDialog.DialogListener() {
                    @Override
                    public void onNickNameInputFinish(String nickname) {
                        // The entered nickname is kept on the presenter as pending, and sent as a
                        // one-field map under the key "nickname".
                        presenter.pendingNickname = nickname;
                        HashMap<String, String> map = new HashMap<>();
                        map.put("nickname", nickname);
                        presenter.updateProfileFields(map, "nickname", true);
                    }
                };
                nickNameDialog.listener = listener;
                WeakReference<Context> weakReference = new WeakReference<>(activity);
                String nickName = presenter.account != null ? presenter.account.nickname : "";
                if (nickNameDialog.dialog == null && weakReference.get() != null) {
                    nickNameDialog.dialog = new PromptDialog.Builder(weakReference.get(), R.style.dialog_soft_input)
                            .setView(R.layout.xn_modify_nickname)
                            .setTitle(weakReference.get().getString(R.string.xn_modify_nickname))
                            .setPositiveButton(weakReference.get().getString(R.string.xn_confirm), null)
                            .setNegativeButton(weakReference.get().getString(R.string.xn_cancel),
                                    new NicknameCancelListener(nickNameDialog, weakReference))
                            .setCanceledOnTouchOutside(false)
                            .create();
                    // The positive button is built with a null listener. After show(), the actual
                    // button is fetched and given NicknameConfirmListener, and the input gets a
                    // text watcher and a dismiss listener.
                    nickNameDialog.dialog.setOnShowListener(new ShowFocusListener(nickNameDialog, weakReference));
                    nickNameDialog.dialog.show();
                    nickNameDialog.confirmButton = nickNameDialog.dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    nickNameDialog.confirmButton.setOnClickListener(new NicknameConfirmListener(nickNameDialog, weakReference));
                    NickNameInput input = nickNameDialog.dialog.findViewById(R.id.nickNameInput);
                    nickNameDialog.nickNameInput = input;
                    input.edit.addTextChangedListener(nickNameDialog.new InputWatcher());
                    nickNameDialog.dialog.setOnDismissListener(new DismissListener(nickNameDialog));
                } else if (!nickNameDialog.dialog.isShowing()) {
                    nickNameDialog.dialog.show();
                }
                if (!TextUtils.isEmpty(nickName)) {
                    nickNameDialog.nickNameInput.setText(nickName);
                }
                // Fills in the current nickname, and enables confirm only when the input has text.
                // With no nickname set, confirm stays disabled until the user types.
                nickNameDialog.confirmButton.setEnabled(nickNameDialog.nickNameInput.getText().length() > 0);
                // Makes the edit field focusable by touch and moves focus to it.
                nickNameDialog.nickNameInput.getEdit().setFocusable(true);
                nickNameDialog.nickNameInput.getEdit().setFocusableInTouchMode(true);
                nickNameDialog.nickNameInput.getEdit().requestFocus();
            } else if (v.getId() == R.id.usernameL) {
                AthenaImpl.getInstance(PersonInfoActivity.this).myAccountIdCl();
                // An unknown account (null) counts as modifiable. The callback is attached after
                // show() and receives the dialog's outcome through PersonInfoCallback.
                boolean canModifiedId = presenter.account == null || presenter.account.usernameModifyRemainTimes > 0;
                if (canModifiedId) {
                    accountIdDialog = new AccountIdDialog();
                    accountIdDialog.show(PersonInfoActivity.this, presenter.getUsername());
                    accountIdDialog.callback = new PersonInfoCallback(PersonInfoActivity.this);
                } else {
                    AthenaImpl.getInstance(PersonInfoActivity.this).canNotModifyIdShow();
                    showToast(getString(R.string.xn_cannot_modify));
                }
            } else if (v.getId() == R.id.fullNameL) {
                AthenaImpl.getInstance(PersonInfoActivity.this).myNameCl();
                NameDialogHolder holder = new NameDialogHolder();
                Context context = activity;
                // A missing account gives an empty name, in which case the input and count text
                // keep their layout defaults.
                String fullName = presenter.account != null ? presenter.account.fullName : "";
                if (holder.dialog == null) {
                    holder.context = context;
                    holder.dialog = new PromptDialog.Builder(context, R.style.dialog_soft_input)
                            .setView(R.layout.xn_edit_full_name_view)
                            .setTitle(context.getString(R.string.xn_modify_full_name))
                            .setPositiveButton(context.getString(R.string.xn_confirm), null)
                            .setNegativeButton(context.getString(R.string.xn_cancel), new NameCancelListener(holder, context))
                            .setCanceledOnTouchOutside(false)
                            .create();
                    holder.dialog.setOnShowListener(new NameShowListener(holder, context));
                    holder.dialog.show();
                    holder.confirmButton = holder.dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    holder.input = holder.dialog.findViewById(R.id.fullNameEdit);
                    holder.countView = holder.dialog.findViewById(R.id.num);
                    holder.underline = holder.dialog.findViewById(R.id.line);
                    if (!TextUtils.isEmpty(fullName)) {
                        holder.input.setText(fullName);
                        Editable text = holder.input.getText();
                        holder.input.setSelection(text.length());
                        // The counter shows the current length against a limit of 50: a name of 7
                        // characters shows "7 / 50".
                        holder.countView.setText(holder.input.getText().toString().length() + " / 50");
                    }
                    holder.confirmButton.setOnClickListener(new NameConfirmListener(holder, context));
                    holder.input.addTextChangedListener(holder.new CountWatcher());
                    holder.input.setOnFocusChangeListener(holder.new FocusHighlighter());
                } else if (!holder.dialog.isShowing()) {
                    holder.dialog.show();
                }
                // The callback is attached after the dialog is built, and routes the confirmed
                // name back through PersonInfoCallback.
                holder.listener = new PersonInfoCallback(PersonInfoActivity.this);
            } else if (v.getId() == R.id.genderL) {
                AthenaImpl.getInstance(PersonInfoActivity.this).myGenderCl();
                SexDialogHolder holder = new SexDialogHolder();
                holder.listener = new PersonInfoCallback(PersonInfoActivity.this);
                Context context = activity;
                int gender = presenter.getGender();
                holder.context = context;
                holder.selectedSex = gender;
                // 1 男, 2 女, 其余为保密
                int checkedIndex = gender - 1;
                if (checkedIndex != 0 && checkedIndex != 1) {
                    checkedIndex = 2;
                }
                String[] items = new String[3];
                items[0] = context.getString(R.string.xn_man);
                items[1] = holder.context.getString(R.string.xn_female);
                items[2] = holder.context.getString(R.string.xn_secrecy);
                if (holder.dialog == null) {
                    holder.dialog = new PromptDialog.Builder(holder.context, R.style.dialog_soft_input)
                            .setTitle(holder.context.getString(R.string.xn_select_gender))
                            .setCanceledOnTouchOutside(false)
                            .setSingleChoiceItems(items, checkedIndex, new SexSelectListener(holder))
                            .setPositiveButton(holder.context.getString(R.string.xn_confirm), new SexConfirmListener(holder, gender))
                            .setNegativeButton(holder.context.getString(R.string.xn_cancel), new SexCancelListener(holder))
                            .show();
                } else if (!holder.dialog.isShowing()) {
                    holder.dialog.show();
                }
            } else if (v.getId() == R.id.birthdayL) {
                AthenaImpl.getInstance(getApplicationContext()).myBirthdayCl();
                BirthdayHolder birthdayHolder = new BirthdayHolder();
                BirthdayHolder.BirthdayListener listener = new PersonInfoCallback(PersonInfoActivity.this);
                birthdayHolder.listener = listener;
                WeakReference<Context> weakReference = new WeakReference<>(activity);
                String birthday = presenter.account != null ? presenter.account.birthday : null;
                int year = AccountUtils.getCurrentYear();
                // Defaults to today. Calendar.MONTH is zero-based, hence the +1 here and the month
                // - 1 passed to the picker.
                int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
                int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
                if (!TextUtils.isEmpty(birthday)) {
                    // A stored birthday of "1990-05-17" splits into year 1990, month 5 and day 17,
                    // so the picker opens at month index 4. A value with fewer than three parts
                    // keeps today's date and leaves holder.birthday unset.
                    String[] splits = birthday.split("-");
                    if (splits.length >= 3) {
                        birthdayHolder.birthday = birthday;
                        year = Integer.parseInt(splits[0]);
                        month = Integer.parseInt(splits[1]);
                        day = Integer.parseInt(splits[2]);
                    }
                }
                birthdayHolder.setBirthday(year, month, day);
                if (weakReference.get() != null) {
                    birthdayHolder.datePicker = new OSDateTimePickerDialog(weakReference.get(),
                            year, month - 1, day)
                            .setTitle(weakReference.get().getString(R.string.xn_birthday))
                            .setCancelable(true)
                            .setCanceledOnTouchOutside(true)
                            .setPositiveButton(weakReference.get().getString(R.string.xn_confirm), new BirthdayConfirmListener(birthdayHolder, weakReference))
                            .setNegativeButton(weakReference.get().getString(R.string.xn_cancel), new BirthdayCancelListener(birthdayHolder, weakReference))
                            .setOnChangeListener(new DateChangeListener(birthdayHolder));
                    // Limits selectable years to the last 99 years up to the current one: if the
                    // current year is Y, from Y-99 to Y.
                    birthdayHolder.datePicker.setYearDuration(AccountUtils.getCurrentYear() - 99, AccountUtils.getCurrentYear());
                    birthdayHolder.datePicker.setFormat("yyyy-MM-dd");
                    birthdayHolder.datePicker.create().show();
                    // The dismiss listener is attached to the picker dialog after create().show().
                    birthdayHolder.datePicker.setOnDismissListener(new EmptyDismissListener(birthdayHolder));
                }
            } else if (v.getId() == R.id.signatureL) {
                AthenaImpl.getInstance(PersonInfoActivity.this).myAutographCl();
                AutographDialog autographDialog = new AutographDialog();
                AutographDialog.AutographCallback listener = new PersonInfoCallback(PersonInfoActivity.this);
                autographDialog.callback = listener;
                String signature = presenter.account != null ? presenter.account.signature : "";
                if (autographDialog.dialog == null) {
                    autographDialog.activity = activity;
                    autographDialog.dialog = new PromptDialog.Builder(activity, R.style.dialog_soft_input)
                            .setView(R.layout.xn_edit_signature_view)
                            .setTitle(activity.getString(R.string.xn_signature))
                            .setPositiveButton(activity.getString(R.string.xn_confirm), null)
                            .setNegativeButton(activity.getString(R.string.xn_cancel), new AutographCancelListener(autographDialog, activity))
                            .setCanceledOnTouchOutside(false)
                            .create();
                    autographDialog.dialog.show();
                    HandlerHolder handlerHolder = HandlerHolder.InstanceHolder.instance;
                    AutographFocusRunnable focusRunnable = new AutographFocusRunnable(autographDialog, activity);
                    // Focus for the signature input is requested 200 ms after the dialog shows,
                    // posted on the shared handler from HandlerHolder.
                    handlerHolder.handler.postDelayed(focusRunnable, 200L);
                    autographDialog.confirmButton = autographDialog.dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    autographDialog.inputField = autographDialog.dialog.findViewById(R.id.signatureEdit);
                    autographDialog.countView = autographDialog.dialog.findViewById(R.id.num);
                    autographDialog.dividerView = autographDialog.dialog.findViewById(R.id.line);
                    if (!TextUtils.isEmpty(signature)) {
                        autographDialog.inputField.setText(signature);
                        Editable text = autographDialog.inputField.getText();
                        autographDialog.inputField.setSelection(text.length());
                        // The counter shows the signature length against 50, or "0 / 50" when no
                        // signature is set.
                        autographDialog.countView.setText(autographDialog.inputField.getText().toString().length() + " / 50");
                    } else {
                        autographDialog.countView.setText("0 / 50");
                    }
                    autographDialog.confirmButton.setOnClickListener(new AutographConfirmListener(autographDialog, activity));
                    autographDialog.inputField.addTextChangedListener(autographDialog.new CountWatcher());
                    autographDialog.inputField.setOnFocusChangeListener(autographDialog.new FocusListener());
                } else if (!autographDialog.dialog.isShowing()) {
                    autographDialog.dialog.show();
                }
            } else if (v.getId() == R.id.regionL) {
                AthenaImpl.getInstance(PersonInfoActivity.this).myAddressCl();
                Intent i = new Intent(activity, CountrySelectActivity.class);
                // Uses the code kept by showAccount; if it is empty, the code is derived from the
                // stored region name. The picker's result comes back under request code 1007.
                String countryCode = presenter.countryCode;
                if (TextUtils.isEmpty(countryCode)){
                    countryCode = CountryData.getCode(activity,presenter.state);
                }
                i.putExtra("countryCode", countryCode);
                i.putExtra("countryName", presenter.account != null ? presenter.account.countryName : "");
                i.putExtra("notShowCode",true);
                activity.startActivityForResult(i, 1007);
            } else if (v.getId() == R.id.addressL) {
                AthenaImpl.getInstance(PersonInfoActivity.this).deAddressCl();
                Intent i = new Intent(activity, MyAddressActivity.class);
                // Passes the presenter's current address list, which may be null, and the updated
                // list comes back under request code 1008.
                i.putExtra("addresses",presenter.addresses);
                activity.startActivityForResult(i, 1008);
            }
        }
    }
}
