/*
 * Hosts the signed-in user's account center screen. It checks a stored login flag before entry,
 * builds the page, and draws profile, security and cloud-sync state from an account record held by
 * a UserCenterPresenter. The presenter and this activity call each other through presenter.view
 * and the SecurityView callbacks, so initContent must set up the presenter before anything reads
 * presenter.accountInfo. Child screens are launched for results using the request codes kept in
 * fields; onActivityResult then reloads or patches the account from AccountStore and redraws it
 * through showAccount. onResume re-checks the privacy-update prompt, refreshes cloud config when
 * online, and sends the user back to login once the flag is gone.
 */
package com.transsion.xuanniao.account.center.view;

import account.presenter.view.CloudConfigCallback;
import account.presenter.view.SecurityView;
import account.presenter.view.UserCenterPresenter;
import app.account.center.ui.AvatarPickCallback;
import app.account.center.ui.PortraitPicker;
import app.account.email.AccountUtils;
import app.account.network.NetworkRequester;
import app.account.popup.DebouncedClickListener;
import app.account.popup.DebouncedClickSpan;
import app.account.popup.HighlightLinkMovementMethod;
import app.account.popup.OptionAdapter;
import app.account.storage.AccountStore;
import app.account.util.ImageLoadTask;
import app.account.util.ImageResultCallback;
import app.account.password.dialog.LaterPasswordListener;
import app.account.password.dialog.SetPasswordForResultListener;
import app.nonet.web.AcceptClickListener;
import app.nonet.web.DenyClickListener;
import app.nonet.web.HelpClickListener;
import app.nonet.web.PolicyPresenter;
import app.nonet.web.PrivacyPolicyClickListener;
import app.nonet.web.UserAgreementClickListener;
import app.account.provider.AccountNotifier;
import app.account.provider.ProviderUris;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.transsion.core.utils.ScreenUtil;
import com.transsion.widgetslib.dialog.PromptDialog;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.account.comm.widget.RoundImageView;
import com.transsion.xuanniao.account.help.view.HelpCenterActivity;
import com.transsion.xuanniao.account.help.view.PrivacyCenterActivity;
import com.transsion.xuanniao.account.help.view.QuickUnderstandActivity;
import com.transsion.xuanniao.account.login.view.LoginActivity;
import com.transsion.xuanniao.account.model.data.AccountRes;
import com.transsion.xuanniao.account.model.data.CloudConfigRes;
import com.transsion.xuanniao.account.model.data.ConfigReq;
import com.transsion.xuanniao.account.model.data.OptionItem;

import java.io.File;
import java.util.List;

import tech.palm.lib.athena.AthenaImpl;
import tech.palm.lib.utils.CloudUtils;

/**
 * Implements SecurityView so the presenter can push account data, logout and upload failures back
 * to the screen. Every user action reaches the code through ClickListener, the option popup or
 * onActivityResult.
 */
public class UserCenterActivity extends BaseActivity implements SecurityView {
    /**
     * Backs the privacy-update dialog. It is built the first time showVerify needs it and reused
     * afterwards, so the dialog is created only once.
     */
    public PolicyPresenter privacyPresenter;
    /**
     * The request codes below route each child screen's result in onActivityResult. Each value
     * must stay distinct, or two branches would capture the same result.
     */
    public int requestLogin = 1001;
    public int requestSafeCenter = 1002;
    public int requestReload = 1003;
    public int requestLogoutFlow = 1004;
    public int requestPrivacyRefresh = 1005;
    public int requestCloudSync = 1006;
    public int requestPersonInfo = 1007;
    public int requestCloudPassword = 1008;
    /**
     * Created on the first toggleOptionMenu call and kept for every later toggle.
     */
    public PopupWindow optionPopup;
    /**
     * Becomes true only at the end of initContent and false again in onLogout. While it is false,
     * onResume skips placeholder, config and login-state work, for example while the login screen
     * is still open on first launch.
     */
    public boolean isReady;
    /**
     * Null until initContent runs, which is why several result branches test it before use.
     */
    public UserCenterPresenter presenter;
    /**
     * Owns the avatar photo flow. Results and permission replies are forwarded to it, and its
     * path, URI and file survive state save and restore.
     */
    public PortraitPicker photoPicker;
    public static int pendingRequest;

    /**
     * Forwards the caller's "source" extra and asks the login screen to finish itself. The outcome
     * comes back under requestLogin: success builds the page, and anything else closes this
     * activity.
     */
    public final void goToLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("source", getIntent().getStringExtra("source"));
        intent.putExtra("isFinish", true);
        startActivityForResult(intent, requestLogin);
    }

    /**
     * Builds the page once the user is known to be logged in. It runs from onCreate, after a
     * successful login result, and again for requestReload. The cached account is drawn at once so
     * the page is not blank, then presenter.loadAccount(null) asks for a fresh copy that arrives
     * through showAccount.
     */
    public final void initContent() {
        setContentView(R.layout.xn_activity_user_center);

        // The presenter must exist and point back here before showAccount runs, because
        // showAccount reads presenter.accountInfo.
        presenter = new UserCenterPresenter();
        presenter.view = this;

        setupActionBar();

        // Each view gets its own ClickListener instance; onDebouncedClick tells the views apart by
        // id.
        findViewById(R.id.infoL).setOnClickListener(new ClickListener());
        findViewById(R.id.warrantyCardL).setOnClickListener(new ClickListener());
        findViewById(R.id.cloudServicesL).setOnClickListener(new ClickListener());
        findViewById(R.id.safeCenterL).setOnClickListener(new ClickListener());
        findViewById(R.id.privacyCenterL).setOnClickListener(new ClickListener());
        findViewById(R.id.helpCenterL).setOnClickListener(new ClickListener());
        findViewById(R.id.accountId).setOnClickListener(new ClickListener());
        findViewById(R.id.close).setOnClickListener(new ClickListener());
        findViewById(R.id.quickUnderstandL).setOnClickListener(new ClickListener());
        findViewById(R.id.viewQuickUnderstand).setOnClickListener(new ClickListener());
        findViewById(R.id.portrait).setOnClickListener(new ClickListener());
        // Once the quick-understand card has been closed, the stored flag keeps it hidden on every
        // later launch and shows item_top in its place.
        if (getSharedPreferences("AccountPrefs", MODE_PRIVATE).getBoolean("key_close_quick", false)) {
            findViewById(R.id.quickUnderstandL).setVisibility(View.GONE);
            findViewById(R.id.item_top).setVisibility(View.VISIBLE);
        }
        photoPicker = new PortraitPicker(this, new AvatarPickCallback(this));

        TextView brandInner = findViewById(R.id.brand_inner);
        TextView brandOuter = findViewById(R.id.brand_outer);
        String brandName = AccountUtils.getOsBrandName();
        // An empty OS brand name hides both brand lines instead of filling the format with a blank
        // value.
        if (TextUtils.isEmpty(brandName)){
            brandInner.setVisibility(View.GONE);
            brandOuter.setVisibility(View.GONE);
        } else {
            brandInner.setText(getFormattedString(R.string.xn_brand,brandName));
            brandOuter.setText(getFormattedString(R.string.xn_brand,brandName));
        }

        // The cloud services row is hidden on every build of the page.
        findViewById(R.id.cloudServicesL).setVisibility(View.GONE);

        // Showing the stored account first gives an immediate page, which the later showAccount
        // call from the load overwrites.
        presenter.accountInfo = AccountStore.Holder.INSTANCE.getAccount();
        showAccount(presenter.accountInfo, null);

        presenter.loadAccount(null);

        AccountUtils.isIntentResolvable(this, "itel.intent.action.REPAIR_CARD");
        // From here on, onResume does its full work.
        isReady = true;

        adjustPlaceholders();
        // Which section to show depends on measured heights, so the decision is posted instead of
        // made now.
        scheduleSectionUpdate();
    }

    /**
     * Replaces the title with a custom layout whose menu button opens the option popup; the button
     * is hidden when the logout-visibility resource is false. Any failure while finding the button
     * is swallowed, so the bar is left without a working menu instead of the screen crashing.
     */
    public final void setupActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM,
                ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setCustomView(R.layout.xn_user_center_action_bar);
        try {
            View menuView = actionBar.getCustomView().findViewById(R.id.menu_action);
            boolean showLogout = getResources().getBoolean(R.bool.sdk_logout_is_show);
            if (showLogout) {
                menuView.setOnClickListener(v -> toggleOptionMenu());
            } else {
                menuView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // Ignore action bar lookup failures
        }
    }

    /**
     * Sizes both bottom placeholders to the navigation bar height. It runs again on each resume,
     * so the spacing follows a bar height that changed while the screen was away.
     */
    public final void adjustPlaceholders() {
        View placeholderA = findViewById(R.id.placeholder_inner);
        View placeholderB = findViewById(R.id.placeholder_outer);
        ViewGroup.LayoutParams paramsA = placeholderA.getLayoutParams();
        paramsA.height = getNavigationBarHeight();
        placeholderA.setLayoutParams(paramsA);
        ViewGroup.LayoutParams paramsB = placeholderB.getLayoutParams();
        paramsB.height = getNavigationBarHeight();
        placeholderB.setLayoutParams(paramsB);
    }

    /**
     * Posts the decision to the inner section's queue so it runs after layout, when the scroll
     * view and its child have real heights. It is called again after the quick-understand card is
     * removed, because the content height changes.
     */
    public final void scheduleSectionUpdate() {
        LinearLayout sectionA = findViewById(R.id.innerL);
        LinearLayout sectionB = findViewById(R.id.outerL);
        sectionA.post(() -> updateSectionVisibility(sectionA, sectionB));
    }

    /**
     * Shows the inner section only when the content overflows. With a scroll view 1800 px high and
     * a child 2000 px high the content is scrollable, so innerL is shown and outerL hidden; with a
     * 1500 px child the reverse happens. An empty scroll view counts as not scrollable.
     */
    private void updateSectionVisibility(LinearLayout sectionA, LinearLayout sectionB) {
        ScrollView scrollView = findViewById(R.id.scrollView);
        View childView = scrollView.getChildAt(0);
        boolean scrollable = false;
        if (childView != null) {
            int height = childView.getHeight();
            scrollable = scrollView.getHeight() < height;
        }
        if (scrollable) {
            sectionA.setVisibility(View.VISIBLE);
            sectionB.setVisibility(View.GONE);
        } else {
            sectionA.setVisibility(View.GONE);
            sectionB.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the profile page only for an account that has a password. Otherwise, including when no
     * account is loaded, it shows a set-password dialog tagged "profile".
     */
    public final void openPersonInfo() {
        if (presenter.accountInfo != null && presenter.accountInfo.existPassword) {
            Intent intent = new Intent(this, PersonInfoActivity.class);
            intent.putExtra("account", presenter.accountInfo);
            startActivityForResult(intent, requestPersonInfo);
        } else {
            AccountUtils.showSetPasswordDialog(this, getString(R.string.xn_set_pwd_note_msg), "profile");
        }
    }

    /**
     * An account with a password goes straight to the cloud service screen under requestCloudSync.
     * Otherwise a set-password prompt appears whose positive button starts the password flow under
     * requestCloudPassword. When that flow returns OK, onActivityResult marks the account as
     * having a password and calls this method again, which then takes the first branch.
     */
    public final void promptCloudPassword() {
        if (presenter.accountInfo != null && presenter.accountInfo.existPassword) {
            Intent intent = new Intent("com.palm.id.action.CLOUD_SERVICE");
            startActivityForResult(intent, requestCloudSync);
        } else {
            String msg = getString(R.string.xn_open_cloud_pwd_tips);
            int requestCode = requestCloudPassword;
            // Records that the no-password prompt was shown, before the dialog appears.
            AthenaImpl.getInstance(this).noPasswordShow("cloud");
            new PromptDialog.Builder(this, R.style.dialog_soft_input)
                    .setTitle(getString(R.string.xn_set_pwd_note)).setMessage(msg)
                    .setPositiveButton(getString(R.string.xn_dialog_set_pwd), new SetPasswordForResultListener(this, requestCode))
                    .setNegativeButton(getString(R.string.xn_not_set_pwd), new LaterPasswordListener(this))
                    .show();
        }
    }

    /**
     * Builds the popup on first use; after that, every call flips it between shown and hidden.
     */
    public final void toggleOptionMenu() {
        if (optionPopup == null) {
            View content = LayoutInflater.from(this).inflate(R.layout.xn_option_list, null);
            optionPopup = new PopupWindow(this, null, 0, R.style.OsListPopupWindowStyle);
            // The width is a fixed share of the window, multiplied before dividing so integer math
            // keeps precision: a 1080 px window gives 1080 * 205 / 360 = 615 px.
            optionPopup.setWidth(ScreenUtil.getWinWidth() * 205 / 360);
            optionPopup.setContentView(content);
            optionPopup.setOutsideTouchable(true);
            optionPopup.setFocusable(true);

            ListView listView = content.findViewById(R.id.optionListView);
            OptionAdapter adapter = new OptionAdapter(this);
            listView.setAdapter(adapter);
            // The menu list is read once, here. The adapter is filled only when the popup is first
            // built, so it is never refreshed afterwards.
            List<OptionItem> options = presenter.getMenuItems();
            adapter.options.addAll(options);
            adapter.notifyDataSetChanged();
            listView.setOnItemClickListener((parent, view, pos, id) -> onOptionSelected(options, parent, view, pos, id));
        }
        if (optionPopup.isShowing()) {
            optionPopup.dismiss();
        } else {
            // Anchored under the custom action bar view, aligned to its end edge and moved up by 1
            // dp.
            optionPopup.showAsDropDown(getActionBar().getCustomView(), ScreenUtil.dip2px(0.0F), ScreenUtil.dip2px(-1.0F), Gravity.END);
        }
    }

    /**
     * Ignores taps when the captured list is empty or the entry is null. Only option type 1 does
     * anything: it starts logout with the force flag read from resources. The popup is dismissed
     * on every path.
     */
    private void onOptionSelected(List<OptionItem> options, AdapterView<?> parent, View view, int pos, long id) {
        if (options == null || options.isEmpty()) {
            optionPopup.dismiss();
            return;
        }
        OptionItem option = presenter.getMenuItems().get(pos);
        if (option == null) {
            optionPopup.dismiss();
            return;
        }
        if (option.optionType == 1) {
            //上报埋点数据：点击退出登录
            AthenaImpl.getInstance(this).logoutCl();
            boolean logoutForce = getResources().getBoolean(R.bool.sdk_logout_is_force);
            if (logoutForce) {
                presenter.logout(true);
            } else {
                // The clear-data page logs out; its OK result comes back under requestLogoutFlow.
                startActivityForResult(new Intent(this, ClearDataActivity.class).putExtra("source", "UC"), requestLogoutFlow);
            }
        }
        optionPopup.dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Entry depends on the "is_logged_in" preference. Without it, the login screen opens and
        // the page is built only when that screen returns OK.
        super.onCreate(savedInstanceState);
        SharedPreferences preferences = getSharedPreferences("AccountPrefs", MODE_PRIVATE);
        boolean logged = preferences.getBoolean("is_logged_in", false);
        if (!logged) {
            goToLogin();
        } else {
            initContent();

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, logged in or not; showVerify checks the login flag itself. The
        // remaining work waits for isReady.
        showVerify();
        if (isReady) {
            adjustPlaceholders();
            // Cloud config is fetched only when CloudConfigRes says it is due and a network is up.
            // A failed connectivity check leaves available false, so the request is skipped.
            if (CloudConfigRes.needRefresh(this)) {
                Context ctx = presenter.getActivityView();
                ConnectivityManager cm = null;
                // A null context leaves the manager null, which also counts as offline.
                if (ctx != null) {
                    cm = (ConnectivityManager) ctx.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                }
                boolean available = false;
                if (cm != null) {
                    try {
                        // From API 23, the active network must report Wi-Fi, cellular, VPN or
                        // Ethernet transport. Older releases use NetworkInfo.isConnected instead.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            Network network = cm.getActiveNetwork();
                            if (network != null) {
                                NetworkCapabilities capabilities = cm.getNetworkCapabilities(network);
                                available = capabilities != null && (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                                        || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                                        || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                                        || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET));
                            }
                        } else {
                            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                            available = networkInfo != null && networkInfo.isConnected();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (available) {
                    // The response is parsed as CloudConfigRes and handed to the presenter through
                    // CloudConfigCallback.
                    CloudConfigCallback callback = new CloudConfigCallback(presenter, ctx, CloudConfigRes.class);
                    ConfigReq req = ConfigReq.generateReq(ctx);
                    new NetworkRequester(ctx).fetch("/app/cloud/config", req, callback);
                }
            }
            // If the flag was cleared while this screen was in the background, the next resume
            // sends the user to login instead of recording a visit.
            SharedPreferences preferences = getSharedPreferences("AccountPrefs", MODE_PRIVATE);
            boolean logged = preferences.getBoolean("is_logged_in", false);
            if (logged) {
                // 上报埋点数据：用户系统访问
                AthenaImpl.getInstance(this).userCenterShow();
            } else {
                goToLogin();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each branch handles one request code; afterwards, whatever the code, the result is also
        // passed to photoPicker. Login success builds the page, and a cancelled or failed login
        // closes the account center because there is no account to show.
        if (requestCode == requestLogin) {
            if (resultCode == RESULT_OK) {
                initContent();
            } else {
                finish();
            }
        } else if (requestCode == requestSafeCenter) {
            if (resultCode == RESULT_OK) {
                isReady = true;
            } else {
                finish();
            }
        } else if (requestCode == 9001) {
            if (resultCode == RESULT_OK && presenter != null) {
                if (presenter.accountInfo != null) {
                    presenter.accountInfo.existPassword = true;
                }
                AccountStore.Holder.INSTANCE.saveAccount(presenter.accountInfo);
                showAccount(presenter.accountInfo, null);
                openPersonInfo();
            }
        } else if (requestCode == requestReload) {
            initContent();
        } else if (requestCode == requestLogoutFlow) {
            if (resultCode == RESULT_OK) {
                onLogout();
            } else if (presenter != null) {
                presenter.accountInfo = AccountStore.Holder.INSTANCE.getAccount();
            }
        } else if (requestCode == requestPrivacyRefresh) {
            // The safety center may have changed the account, so the stored copy is reloaded and
            // redrawn.
            if (presenter != null) {
                presenter.accountInfo = AccountStore.Holder.INSTANCE.getAccount();
                showAccount(presenter.accountInfo, null);
            }
        } else if (requestCode == requestCloudSync) {
            // Only the cloud indicators are refreshed, from the current sync switch.
            if (CloudUtils.isCloudSyncOn(this)) {
                findViewById(R.id.cloudOpen).setVisibility(View.GONE);
                findViewById(R.id.cloudRedPoint).setVisibility(View.GONE);
            } else {
                findViewById(R.id.cloudOpen).setVisibility(View.VISIBLE);
                findViewById(R.id.cloudRedPoint).setVisibility(View.VISIBLE);
            }
        } else if (requestCode == requestPersonInfo) {
            if (presenter != null) {
                presenter.accountInfo = AccountStore.Holder.INSTANCE.getAccount();
                showAccount(presenter.accountInfo, null);
            }
        } else if (requestCode == requestCloudPassword) {
            // Follows the same steps as the 9001 branch but ends with promptCloudPassword, which
            // now opens the cloud service screen.
            if (resultCode == RESULT_OK && presenter != null) {
                if (presenter.accountInfo != null) {
                    presenter.accountInfo.existPassword = true;
                }
                AccountStore.Holder.INSTANCE.saveAccount(presenter.accountInfo);
                showAccount(presenter.accountInfo, null);
                promptCloudPassword();
            }
        }
        // photoPicker is null when the page was never built.
        if (photoPicker != null) {
            photoPicker.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaching the view stops the presenter from calling back into a destroyed activity.
        if (presenter != null) {
            presenter.view = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen; other items keep their default handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission replies go to photoPicker, which decides from them whether the pick dialog
        // can open.
        photoPicker.onPermissionResult(requestCode, grantResults);
    }

    @Override
    public void showVerify() {
        // Shows the privacy-update dialog when the user is logged in and the cloud config says the
        // new policy still needs agreement. The dialog is built once and kept on the
        // PolicyPresenter. Later calls only reshow it after a dismissal and do nothing while it is
        // showing. Outside taps do not close it, so the user must accept or refuse.
        SharedPreferences sp = getSharedPreferences("AccountPrefs", MODE_PRIVATE);
        boolean logged = sp.getBoolean("is_logged_in", false);
        if (logged && CloudConfigRes.privacyNeedAgree(this)) {
            if (privacyPresenter == null) {
                privacyPresenter = new PolicyPresenter(this, new UserCenterCallback(this));
            }
            PolicyPresenter policy = privacyPresenter;
            // Records the prompt with the policy version it concerns every time this branch is
            // reached, even while the dialog is already visible.
            AthenaImpl.getInstance(policy.activity).agreementUpShow(CloudConfigRes.privacyVersion(policy.activity));
            if (policy.dialog == null) {
                policy.dialog = new PromptDialog.Builder(policy.activity, R.style.dialog_soft_input)
                        .setView(R.layout.xn_privacy_update_dialog)
                        .setTitle(policy.activity.getString(R.string.xn_privacy_update_title))
                        .setPositiveButton(policy.activity.getString(R.string.xn_accept), new AcceptClickListener(policy))
                        .setNegativeButton(policy.activity.getString(R.string.xn_refuse), new DenyClickListener(policy))
                        .setCanceledOnTouchOutside(false).show();
                TextView updateDetail = policy.dialog.findViewById(R.id.updateDetail);
                Context context = policy.activity;
                String detail = context.getString(R.string.xn_privacy_update_detail);
                String agreement = context.getString(R.string.xn_user_agreement);
                String privacy = context.getString(R.string.xn_privacy_policy);
                // 翻译文案中找不到链接文字时使用默认英文文案
                if (detail.toLowerCase().indexOf(agreement.toLowerCase()) == -1
                        || detail.toLowerCase().indexOf(privacy.toLowerCase()) == -1) {
                    detail = "Palm ID has revised its policy and agreement. To continue using this service, please review and agree to the update. Check Privacy Policy and User Agreement for details.";
                    agreement = "User Agreement";
                    privacy = "Privacy Policy";
                }
                // Both link texts are found case-insensitively. The fallback above guarantees both
                // are present, so neither start index is -1 when the spans are set. Each link gets
                // a colour span and a debounced click span over the same range.
                SpannableString detailSpan = new SpannableString(detail);
                int agreementStart = detail.toLowerCase().indexOf(agreement.toLowerCase());
                detailSpan.setSpan(new ForegroundColorSpan(context.getColor(R.color.os_platform_basic_color_selector)),
                        agreementStart, agreementStart + agreement.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                detailSpan.setSpan(new DebouncedClickSpan(context, new UserAgreementClickListener(policy, context)),
                        agreementStart, agreementStart + agreement.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                int privacyStart = detail.toLowerCase().indexOf(privacy.toLowerCase());
                detailSpan.setSpan(new ForegroundColorSpan(context.getColor(R.color.os_platform_basic_color_selector)),
                        privacyStart, privacyStart + privacy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                detailSpan.setSpan(new DebouncedClickSpan(context, new PrivacyPolicyClickListener(policy, context)),
                        privacyStart, privacyStart + privacy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                updateDetail.setText(detailSpan);
                // The movement method is what makes the click spans respond to taps.
                updateDetail.setMovementMethod(HighlightLinkMovementMethod.getSharedInstance());
                TextView tipsView = policy.dialog.findViewById(R.id.tips);
                Context tipsContext = policy.activity;
                String tips = tipsContext.getString(R.string.xn_privacy_update_tips) + "";
                String help = tipsContext.getString(R.string.xn_privacy_help);
                // The help link starts right after the tips text: with a 30-character tips string
                // and an 8-character help string, the link covers 30 to 38, and the trailing space
                // lies outside it.
                SpannableString tipsSpan = new SpannableString(tips + help + " ");
                int helpStart = tips.length();
                tipsSpan.setSpan(new ForegroundColorSpan(tipsContext.getColor(R.color.os_platform_basic_color_selector)),
                        helpStart, helpStart + help.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tipsSpan.setSpan(new DebouncedClickSpan(tipsContext, new HelpClickListener(policy, tipsContext)),
                        helpStart, helpStart + help.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tipsView.setText(tipsSpan);
                tipsView.setMovementMethod(HighlightLinkMovementMethod.getSharedInstance());
            } else if (!policy.dialog.isShowing()) {
                // A dialog that already exists is only reshown, keeping the spans built the first
                // time.
                policy.dialog.show();
            }
        }
    }

    @Override
    public void onLogout() {
        // isReady is cleared first so a later resume neither fetches config nor redirects to
        // login. Local account data is then cleared, observers of the settings URI are notified,
        // and the screen closes.
        isReady = false;
        AccountUtils.logout(this);
        AccountNotifier.notifyAccountChanged(this, ProviderUris.settingUri, null);
        finish();
    }

    @Override
    public void showAccount(AccountRes account, String source) {
        // Draws the given account; null is ignored, leaving the page unchanged. The badges further
        // down read presenter.accountInfo, not the argument.
        if (account == null) {
            return;
        }

        RoundImageView portrait = findViewById(R.id.portrait);
        // With external pictures storage, the avatar comes from the local cache when it is
        // readable. Otherwise the cache folder is cleared and the image is downloaded on a new
        // thread; if that copy cannot be read either, Glide loads the URL. Without that storage,
        // Glide loads the URL directly.
        if (AccountUtils.isExternalPicturesAvailable(this)) {
            String avatarPath = account.avatarUrl;
            Bitmap bm =null;
            if (!TextUtils.isEmpty(avatarPath) && avatarPath.lastIndexOf("/") != -1 && AccountUtils.isExternalPicturesAvailable(this)) {
                // The cache file name is the URL's last segment, leading slash included:
                // "a/b/p1.jpg" yields "/p1.jpg".
                String storedFileName = avatarPath.substring(avatarPath.lastIndexOf("/"));
                String cachePath = getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/OriPicture/avatar/" + storedFileName;
                try {
                    bm = BitmapFactory.decodeFile(cachePath);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // A missing or unreadable cached avatar marks the cache as stale, so the whole avatar
            // folder is removed before a fresh download.
            if (bm == null) {
                if (AccountUtils.isExternalPicturesAvailable(this)) {
                    File pathRoot = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                    File dir = new File(pathRoot.getAbsolutePath() + "/OriPicture/avatar/");
                    if (dir.exists()) {
                        AccountUtils.deleteRecursively(dir);
                    }
                }

                String url = account.avatarUrl;
                // Runs when the download finishes or is skipped. It retries the cache file and
                // uses Glide only if that still yields no bitmap, so an empty URL ends at the
                // default drawable from getAvatarOptions.
                ImageResultCallback callback = ret -> {
                    //从本地缓存获取
                    Context app = getApplicationContext();
                    Bitmap avatarBM = null;
                    String avatarUrl = account.avatarUrl;
                    if (!TextUtils.isEmpty(avatarUrl) && avatarUrl.lastIndexOf("/") != -1 && AccountUtils.isExternalPicturesAvailable(app)) {
                        String cachedFileName = avatarUrl.substring(avatarUrl.lastIndexOf("/"));
                        String cachedPath = app.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/OriPicture/avatar/" + cachedFileName;
                        try {
                            avatarBM = BitmapFactory.decodeFile(cachedPath);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (avatarBM == null) {
                        Glide.with(getApplicationContext()).load(account.avatarUrl).apply(getAvatarOptions()).into(portrait);
                    }else {
                        portrait.setImageBitmap(avatarBM);
                    }
                };
                // Without a path separator the URL gives no file name, so the download is skipped
                // and the callback goes straight to Glide.
                if (TextUtils.isEmpty(url) || url.lastIndexOf("/") == -1) {
                    callback.onResult(null);
                } else {
                    if (AccountUtils.isExternalPicturesAvailable(this)) {
                        String fileName = url.substring(url.lastIndexOf("/"));
                        File root = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                        File file = new File(root.getAbsolutePath() + "/OriPicture/avatar/" + fileName);
                        if (!file.exists()) {
                            file.mkdirs();
                        }
                        String storeFile = file.getPath();
                        // The download runs off the main thread; ImageLoadTask receives the URL,
                        // the target path and the callback.
                        new Thread(new ImageLoadTask(url, storeFile, callback)).start();
                    }else {
                        callback.onResult(null);
                    }

                }
            } else {
                portrait.setImageBitmap(bm);
            }
        } else {
            Glide.with(getApplicationContext()).load(account.avatarUrl).apply(getAvatarOptions()).into(portrait);
        }
        TextView nickName = findViewById(R.id.nickName);
        // An empty nickname falls back to the user name.
        if (TextUtils.isEmpty(account.nickname)) {
            nickName.setText(account.username);
        } else {
            nickName.setText(account.nickname);
        }
        ((TextView) findViewById(R.id.accountId)).setText(account.username);

        // A load started as loadAccount("goPersonInfo") from the profile tap ends here, so the
        // profile page opens once the account has arrived.
        if ("goPersonInfo".equals(source)) {
            openPersonInfo();
        }

        // A missing avatar shows the red point and the prompt to complete the profile.
        boolean isEmpty = presenter.accountInfo != null && TextUtils.isEmpty(presenter.accountInfo.avatarUrl);
        if (isEmpty) {
            findViewById(R.id.infoRedPoint).setVisibility(View.VISIBLE);
            findViewById(R.id.perfectInfo).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.infoRedPoint).setVisibility(View.GONE);
            findViewById(R.id.perfectInfo).setVisibility(View.GONE);
        }
        // 1：未设置密码；2：未绑定手机号和邮箱；-1：正常
        int safeType = -1;
        // A missing password is checked first, so an account with neither a password nor a phone
        // or email shows the set-password tip.
        if (presenter.accountInfo != null) {
            if (!presenter.accountInfo.existPassword) {
                safeType = 1;
            } else if (TextUtils.isEmpty(presenter.accountInfo.phone) && TextUtils.isEmpty(presenter.accountInfo.email)) {  // 手机号和邮箱都没有设置
                safeType = 2;
            }
        }
        ImageView safeRedPoint = findViewById(R.id.safeRedPoint);
        TextView perfectSafeTips = findViewById(R.id.perfectSafe);
        if (safeType == 1) {
            safeRedPoint.setVisibility(View.VISIBLE);
            perfectSafeTips.setText(getString(R.string.xn_set_pwd));
            perfectSafeTips.setVisibility(View.VISIBLE);
        } else if (safeType == 2) {
            safeRedPoint.setVisibility(View.VISIBLE);
            perfectSafeTips.setText(getString(R.string.xn_set_safe));
            perfectSafeTips.setVisibility(View.VISIBLE);
        } else {
            safeRedPoint.setVisibility(View.GONE);
            perfectSafeTips.setVisibility(View.GONE);
        }

        // The cloud badges stay visible while sync is off.
        if (CloudUtils.isCloudSyncOn(this)) {
            findViewById(R.id.cloudOpen).setVisibility(View.GONE);
            findViewById(R.id.cloudRedPoint).setVisibility(View.GONE);
        } else {
            findViewById(R.id.cloudOpen).setVisibility(View.VISIBLE);
            findViewById(R.id.cloudRedPoint).setVisibility(View.VISIBLE);
        }

        AccountUtils.isIntentResolvable(this, "itel.intent.action.REPAIR_CARD");
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public File getAvatarFile() {
        // Returns the file photoPicker last produced for the avatar.
        return photoPicker.photoFile;
    }

    @Override
    public void deleteAvatarFile() {
        // Removes the local photo after a failed upload, deleting it only when the path is an
        // existing regular file.
        if (photoPicker != null && photoPicker.photoFile != null && photoPicker.photoFile.isFile()) {
            photoPicker.photoFile.delete();
        }
    }

    public static void closeQuickUnderstand(UserCenterActivity activity, boolean isClose) {
        // Saves the closed state every time, then opens the quick-understand screen with source
        // "UC" unless the close button triggered the call. The card is hidden, item_top is shown,
        // and section visibility is recomputed because the content height shrank.
        SharedPreferences sharedPreferences = activity.getSharedPreferences("AccountPrefs", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("key_close_quick", true);
        editor.apply();
        if (!isClose) {
            Intent intent = new Intent(activity, QuickUnderstandActivity.class);
            intent.putExtra("source", "UC");
            activity.startActivity(intent);
        }

        activity.findViewById(R.id.quickUnderstandL).setVisibility(View.GONE);
        activity.findViewById(R.id.item_top).setVisibility(View.VISIBLE);

        activity.scheduleSectionUpdate();
    }

    /**
     * Debounced handler shared by every clickable row. It captures the enclosing activity and, in
     * onDebouncedClick, dispatches on the tapped view's id.
     */
    public class ClickListener extends DebouncedClickListener {
        public final UserCenterActivity activity;

        public ClickListener() {
            super();
            this.activity = UserCenterActivity.this;
        }

        @Override
        public void onDebouncedClick(View v) {
            if (v.getId() == R.id.infoL) {
                //上报埋点数据：个人信息
                AthenaImpl.getInstance(activity).ucPersonalInfoCl();
                // With no account loaded yet, the load is tagged "goPersonInfo" so showAccount
                // opens the profile once the data arrives.
                if (activity.presenter.accountInfo == null) {
                    activity.presenter.loadAccount("goPersonInfo");
                } else {
                    activity.openPersonInfo();
                }
            } else if (v.getId() == R.id.warrantyCardL) {
                //上报埋点数据：电子保单
                AthenaImpl.getInstance(activity).ucEleInsuranceCl();
                String action = "itel.intent.action.REPAIR_CARD";
                // The card screen opens only when some app handles the action; otherwise the tap
                // does nothing.
                if (AccountUtils.isIntentResolvable(activity, action)) {
                    Intent intent = new Intent(action);
                    startActivity(intent);
                }
            } else if (v.getId() == R.id.safeCenterL) {
                //上报埋点数据：账号安全
                AthenaImpl.getInstance(activity).ucAccountSecurityCl();
                Intent intent = new Intent(activity, SafeCenterActivity.class);
                // showTPLogin is passed through from this screen's launch intent, defaulting to
                // true. The result returns under requestPrivacyRefresh, so the stored account is
                // reloaded and redrawn.
                intent.putExtra("showTPLogin", activity.getIntent().getBooleanExtra("showTPLogin", true));
                intent.putExtra("account", activity.presenter.accountInfo);
                activity.startActivityForResult(intent, activity.requestPrivacyRefresh);
            } else if (v.getId() == R.id.privacyCenterL) {
                //上报埋点数据：隐私中心
                AthenaImpl.getInstance(activity).ucPrivacyCl();
                Intent intent = new Intent(activity, PrivacyCenterActivity.class);
                startActivity(intent);
            } else if (v.getId() == R.id.helpCenterL) {
                //上报埋点数据：帮助中心
                AthenaImpl.getInstance(activity).ucHelpCl();
                Intent intent = new Intent(activity, HelpCenterActivity.class);
                startActivity(intent);
            } else if (v.getId() == R.id.accountId) {

            } else if (v.getId() == R.id.cloudServicesL) {
                //上报埋点数据：云端同步
                AthenaImpl.getInstance(activity).ucCloudCl();
                activity.promptCloudPassword();
            } else if (v.getId() == R.id.quickUnderstandL) {
                closeQuickUnderstand(activity, false);
            } else if (v.getId() == R.id.viewQuickUnderstand) {
                closeQuickUnderstand(activity, false);
            } else if (v.getId() == R.id.portrait) {
                String avatar = "";
                if (activity.presenter.accountInfo != null) {
                    avatar = activity.presenter.accountInfo.avatarUrl;
                }
                // Without an avatar, the tap starts picking one, but only after permissions are
                // granted. With an avatar, the current image is previewed by URL.
                if (TextUtils.isEmpty(avatar)) {
                    //上报埋点数据：未设置头像时，点击头像
                    AthenaImpl.getInstance(activity).ucModifyPhotoCl();
                    if (activity.photoPicker.checkPermissions()) {
                        activity.photoPicker.showPickDialog();
                    }
                } else {
                    Intent intent = new Intent(activity, PortraitPreviewActivity.class);
                    String url = "";
                    if (activity.presenter.accountInfo != null) {
                        url = activity.presenter.accountInfo.avatarUrl;
                    }
                    intent.putExtra("url", url);
                    activity.startActivity(intent);
                }
            } else if (v.getId() == R.id.close) {
                closeQuickUnderstand(activity, true);
            }
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // Saves photoPicker's path, URI and output file so a pending capture or crop can still be
        // matched after the activity is recreated. Nothing is saved when the picker or external
        // pictures storage is missing.
        super.onSaveInstanceState(outState);
        if (photoPicker != null && AccountUtils.isExternalPicturesAvailable(this)) {
            outState.putString("currentPhotoPath", photoPicker.photoPath);
            outState.putString("imageUri", String.valueOf(photoPicker.photoUri));
            if (photoPicker.photoFile != null) {
                outState.putString("outFile", photoPicker.photoFile.getAbsolutePath());
            }
        }
    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        // Restores only the keys that are present, and parses the URI only when its saved text is
        // non-empty. photoPicker is set here only if the page was built again during onCreate.
        super.onRestoreInstanceState(savedInstanceState);
        if (photoPicker != null && AccountUtils.isExternalPicturesAvailable(this)) {

            if (savedInstanceState.containsKey("currentPhotoPath")) {
                photoPicker.photoPath = savedInstanceState.getString("currentPhotoPath");
            }
            if (savedInstanceState.containsKey("imageUri")) {
                if (!TextUtils.isEmpty(savedInstanceState.getString("imageUri"))) {
                    photoPicker.photoUri = Uri.parse(savedInstanceState.getString("imageUri"));
                }
            }
            if (savedInstanceState.containsKey("outFile")) {
                photoPicker.photoFile = new File(savedInstanceState.getString("outFile"));
            }
        }
    }

    /**
     * Uses the default portrait for the loading placeholder, a null model and a failed load alike,
     * so the avatar view never stays empty.
     */
    public final RequestOptions getAvatarOptions() {
        return new RequestOptions().placeholder(R.drawable.xn_portrait_default).fallback(R.drawable.xn_portrait_default)
                .error(R.drawable.xn_portrait_default);
    }
}
