/*
 * Shows the consent screen for a calling app's pending authorization request and sends the user's
 * decision to the server. onCreate looks up the PalmAuthRequest by id and sends a logged-out user
 * to the login screen. Otherwise it fills in the account avatar and name, the caller's label and
 * icon, and a checkbox list of the scopes parsed from the "scopes" extra. Agree posts the checked
 * scopes through confirmAuthorization; reject, back and home-up report onCancel. exchangeCode and
 * confirmAuthorization both check connectivity first and share the authRequest, scopeRequest and
 * presenter fields set up in onCreate.
 */
package com.transsion.xuanniao.account.auth.view;

import app.auth.scope.AuthScopeRequest;
import app.auth.net.AuthPresenter;
import app.auth.token.AuthorizeCallback;
import app.auth.token.AvatarLoadCallback;
import app.auth.token.TokenCallback;
import app.account.email.AccountUtils;
import app.context.BaseView;
import app.account.storage.AccountStore;
import app.account.util.ImageLoadTask;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.transsion.athenacust.AthenaCust;
import com.transsion.gslb.GslbSdk;
import com.transsion.palmsdk.PalmAuthParam;
import com.transsion.palmsdk.auth.PalmAuthManager;
import com.transsion.palmsdk.data.PalmAuthRequest;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.auth.data.AuthTokenRes;
import com.transsion.xuanniao.account.comm.mvpbase.BaseActivity;
import com.transsion.xuanniao.account.comm.widget.RoundImageView;
import com.transsion.xuanniao.account.login.view.LoginActivity;
import com.transsion.xuanniao.account.model.data.AccountRes;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 展示应用所有权限详情
 */
public class PalmAuthActivity2 extends BaseActivity implements BaseView {

  public static int pendingCount = 0;
  public boolean authorized = false;

  public PalmAuthRequest authRequest;
  public AuthScopeRequest scopeRequest;

  public AuthPresenter presenter;

  /**
   * Static setter that writes the flag on the given activity and returns the same value, so a
   * caller can set and test it in one expression.
   */
  public static boolean setAuthorized(PalmAuthActivity2 activity, boolean authorized) {
    activity.authorized = authorized;
    return authorized;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    String authorizeId = null;
    if (savedInstanceState != null) {
      authorizeId = savedInstanceState.getString("auth_request");
    }
    // A saved-state id takes priority over the intent extra, so a recreated activity keeps the
    // request it showed before; onSaveInstanceState writes the same "auth_request" key.
    if (authorizeId == null) {
      authorizeId = getIntent().getStringExtra("auth_request");
    }
    PalmAuthManager authManager = PalmAuthManager.getInstance(this);
    authRequest = authManager.getAuthRequest(authorizeId);
    // If the manager no longer knows this id there is nothing to approve, so the screen closes
    // before any layout or presenter is set up.
    if (authRequest == null) {
      finish();
      return;
    }
    presenter = new AuthPresenter();
    // The presenter keeps this view reference until onDestroy clears it.
    presenter.view = this;
    //判断是否登陆
    SharedPreferences prefs = getSharedPreferences("AccountPrefs", MODE_PRIVATE);
    // Login state comes from a private preference flag and counts as logged out when the key is
    // absent.
    boolean isLogin = prefs.getBoolean("is_logged_in", false);
    if (!isLogin) {//未登录，先跳转到登录界面
      // The login screen receives the caller's package and this request's id under the same
      // "auth_request" key, and this activity finishes instead of waiting for a result.
      Intent intent = new Intent(this, LoginActivity.class);
      intent.putExtra("isFinish", true);
      intent.putExtra("source", authRequest.getAuthParam().getPkgName());
      intent.putExtra("auth_request", authRequest.getAuthRequestId());
      startActivity(intent);
      finish();
    } else {
      setContentView(R.layout.xn_activity_palm_auth2);

      // 设置ActionBar
      ActionBar actionBar = getActionBar();
      // The mask clears the home icon and title and turns on only the custom view; home-as-up is
      // then enabled separately so the back arrow still raises android.R.id.home.
      actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM,
          ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE);

      //设置返回图标
      actionBar.setDisplayHomeAsUpEnabled(true);
      actionBar.setCustomView(R.layout.xn_action_bar);
      ((TextView) actionBar.getCustomView().findViewById(R.id.title)).setText(R.string.sdk_text_actionbar);
      actionBar.getCustomView().findViewById(R.id.questionImage).setVisibility(View.GONE);
      // With no stored account the portrait and nickname keep their layout defaults.
      AccountRes account = AccountStore.Holder.INSTANCE.getAccount();
      if (account != null) {
        RoundImageView imageView = findViewById(R.id.portrait);
        // When the external pictures folder is usable, the avatar is served from a local cache
        // file and downloaded on a miss; otherwise Glide loads the URL straight into the view.
        if (AccountUtils.isExternalPicturesAvailable(this)) {
          Bitmap avatarBitmap = null;
          if (!TextUtils.isEmpty(account.avatarUrl) && account.avatarUrl.lastIndexOf("/") != -1
              && AccountUtils.isExternalPicturesAvailable(this)) {
            // The substring starts at the last slash and keeps it, so ".../img/a1.png" yields
            // "/a1.png", which is appended after the avatar folder path.
            String avatarFileName = account.avatarUrl.substring(account.avatarUrl.lastIndexOf("/"));
            String avatarPath = getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath()
                + "/OriPicture/avatar/"
                + avatarFileName;
            try {
              // decodeFile returns null for a missing or undecodable file, which sends control
              // into the download branch below.
              avatarBitmap = BitmapFactory.decodeFile(avatarPath);
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
          if (avatarBitmap == null) {//本地无缓存头像
            if (AccountUtils.isExternalPicturesAvailable(this)) {
              // On a cache miss the whole avatar folder is deleted first, so files left from
              // earlier avatar URLs do not pile up beside the new one.
              File tempFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() +
                  "/OriPicture/avatar/");
              if (tempFile.exists()) {
                AccountUtils.deleteRecursively(tempFile);
              }
            }
            String url = account.avatarUrl;
            AvatarLoadCallback avatarLoadCallback = new AvatarLoadCallback(this, account, imageView);
            // Without a URL, a slash in it, or the pictures folder, no download starts and the
            // callback is handed a null result directly.
            if (TextUtils.isEmpty(url)  || url.lastIndexOf("/") == -1 || !AccountUtils.isExternalPicturesAvailable(this)) {
              avatarLoadCallback.onResult(null);
            } else {
              String fileName = url.substring(url.lastIndexOf("/"));
              File avatarFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() +
                  "/OriPicture/avatar/" +
                  fileName);
              // The parent folders are created so that ImageLoadTask has a directory to write
              // filePath into.
              if (!avatarFile.exists()) {
                avatarFile.getParentFile().mkdirs();
              }
              String filePath = avatarFile.getPath();

              ImageLoadTask imageLoadTask = new ImageLoadTask(url, filePath,
                  avatarLoadCallback);
              // The download runs on a plain background thread; AvatarLoadCallback receives the
              // result.
              Thread thread = new Thread(imageLoadTask);
              thread.start();
            }
          } else {
            imageView.setImageBitmap(avatarBitmap);
          }
        } else {
          Glide.with(getApplicationContext()).load(account.avatarUrl).apply(buildAvatarOptions())
              .into(imageView);
        }

        TextView nickName = findViewById(R.id.nickName);
        // An empty nickname falls back to the username.
        if (TextUtils.isEmpty(account.nickname)) {
          nickName.setText(account.username);
        } else {
          nickName.setText(account.nickname);
        }
      }

      String packageName = authRequest.getAuthParam().getPkgName();
      PackageManager pm = getPackageManager();
      try {
        // If the caller's package is not installed, the lookup throws; the error is only logged
        // and the app name, icon and declaration keep their layout text.
        ApplicationInfo appInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
        //应用名
        CharSequence appName = pm.getApplicationLabel(appInfo);
        //显示对应的应用名
        TextView tvAppName = findViewById(R.id.tvAppName);
        tvAppName.setText(getString(R.string.sdk_text_auth_tips, appName));
        //显示对应的应用Icon
        ImageView ivIcon = findViewById(R.id.ivAppIcon);
        ivIcon.setImageDrawable(pm.getApplicationIcon(appInfo));
        //授权声明
        TextView tvDeclare = findViewById(R.id.tvDeclare);
        tvDeclare.setText(getString(R.string.sdk_text_declare, appName));
      } catch (Exception e) {
        Log.d("com.palm.id.log", Log.getStackTraceString(e));
      }

      // The extra is expected to be JSON like {"authorization_request_id": "...", "scopes":
      // [{...}, ...]}, with each array element becoming one AuthScope. A parse failure is only
      // printed, which leaves scopeRequest null and attaches no listeners to the buttons.
      String scopes = getIntent().getStringExtra("scopes");
      if (!TextUtils.isEmpty(scopes)) {
        try {
          JSONObject scopesObj = new JSONObject(scopes);
          JSONArray rawScopes = scopesObj.getJSONArray("scopes");
          List<AuthScopeRequest.AuthScope> authScopes = new ArrayList<>();
          for (int i = 0; i < rawScopes.length(); i++) {
            authScopes.add(new AuthScopeRequest.AuthScope(rawScopes.getJSONObject(i)));
          }
          String requestId = scopesObj.getString("authorization_request_id");
          scopeRequest = new AuthScopeRequest(requestId, authScopes);
          showScopes();
        } catch (Exception e) {
          e.printStackTrace();
        }
      } else {
        // A missing or empty scopes extra is treated like a rejection: the request is cancelled
        // and the screen closes.
        authRequest.onCancel();
        finish();
      }
    }
    // The show event is logged on every pass that gets past the null-request check, including the
    // login redirect.
    Bundle bundle = new Bundle();
    bundle.putString("appid", authRequest.getAuthParam().getAppid());
    bundle.putString("version", "1.0.0.11");
    new AthenaCust("sdk_auth_show", 7710).trackCommon(bundle,null).submit();
  }

  @Override
  public Context getContext() {
    return this;
  }

  public void showScopes() {
    ListView listView = findViewById(R.id.listView);
    // The adapter shares the scope objects, so checkbox changes are written into them and later
    // read by getApprovalParams when Agree is clicked.
    ScopeAdapter adapter = new ScopeAdapter(this, scopeRequest.scopes);
    listView.setAdapter(adapter);
    findViewById(R.id.btn_agree).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("appid", authRequest.getAuthParam().getAppid());
        bundle.putString("version", "1.0.0.11");
        bundle.putString("button", "allow");
        new AthenaCust("sdk_auth_cl", 7710).trackCommon(bundle,null).submit();
        // confirmAuthorization receives whatever map getApprovalParams builds; an empty map
        // cancels the request instead of posting.
        confirmAuthorization(PalmAuthActivity2.this,scopeRequest.getApprovalParams());
      }
    });
    findViewById(R.id.btn_reject).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("appid", authRequest.getAuthParam().getAppid());
        bundle.putString("version", "1.0.0.11");
        bundle.putString("button", "reject");
        new AthenaCust("sdk_auth_cl", 7710).trackCommon(bundle,null).submit();
        // Reject logs the click, then reports cancellation without any network call.
        authRequest.onCancel();
        finish();
      }
    });
  }

  @Override
  public void onStop() {
    super.onStop();
    // This dismisses the loading dialog that confirmAuthorization shows, so it does not outlive
    // the visible screen.
    dismissLoading();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    if (authRequest != null) {
      outState.putString("auth_request", authRequest.getAuthRequestId());
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onBackPressed() {
    // The base class closes the screen first; the cancel is then reported to the waiting caller.
    super.onBackPressed();
    if (authRequest != null) {
      authRequest.onCancel();
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Home-up cancels and finishes like back, then still falls through to the base handler for the
    // return value.
    if (item.getItemId() == android.R.id.home) {
      if (authRequest != null) {
        authRequest.onCancel();
      }
      finish();
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (presenter != null) {
      presenter.view = null;
    }
  }

  /**
   * One default portrait covers all three Glide cases: while loading, when the URL is null, and
   * when loading fails.
   */
  public final RequestOptions buildAvatarOptions() {
    return new RequestOptions()
        .placeholder(R.drawable.xn_portrait_default)
        .fallback(R.drawable.xn_portrait_default)
        .error(R.drawable.xn_portrait_default);
  }

  /**
   * The error bundle is set as the request's result before the screen closes. Callers here use
   * 40103 for no network and 40104 when the token request throws.
   */
  public final void finishWithError(int errorCode, String errorMsg) {
    Bundle bundle = new Bundle();
    bundle.putInt("error_code", errorCode);
    bundle.putString("error_message", errorMsg);
    authRequest.setResult(bundle);
    finish();
  }

  public static class ScopeAdapter extends BaseAdapter {

    public final LayoutInflater inflater;
    public final List<AuthScopeRequest.AuthScope> scopes;

    public ScopeAdapter(Context context, List<AuthScopeRequest.AuthScope> scopes) {
      this.inflater = LayoutInflater.from(context);
      this.scopes = scopes;
    }

    @Override
    public int getCount() {
      // A null list shows zero rows; getItem has no such guard but is only asked for positions
      // below the count.
      return scopes == null ? 0 : scopes.size();
    }

    @Override
    public Object getItem(int position) {
      return scopes.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder viewHolder;
      // New rows are inflated once and cache their child views in a tag; recycled rows reuse that
      // holder.
      if (convertView == null) {
        convertView = inflater.inflate(R.layout.xn_item_scope, parent, false);
        viewHolder = new ViewHolder();
        viewHolder.title = convertView.findViewById(R.id.tvTitle);
        viewHolder.checkBox = convertView.findViewById(R.id.cbChecked);
        convertView.setTag(viewHolder);
      } else {
        viewHolder = (ViewHolder) convertView.getTag();
      }
      final AuthScopeRequest.AuthScope scope = scopes.get(position);
      viewHolder.title.setText(scope.name);
      // Required scopes are shown ticked and disabled, so the user cannot untick them.
      viewHolder.checkBox.setEnabled(!scope.required);
      // The old listener is removed before setChecked, otherwise a recycled row would write this
      // row's state into the scope it showed before.
      viewHolder.checkBox.setOnCheckedChangeListener(null);
      viewHolder.checkBox.setChecked(scope.required || scope.checked);
      viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          // The user's choice is stored on the shared scope object rather than in the view.
          scope.checked = isChecked;
        }
      });
      return convertView;
    }

    public static class ViewHolder {
      public TextView title;
      public CheckBox checkBox;
    }
  }
  /**
   * Trades an authorization code for a token: the caller's auth params plus code and
   * grant_type=authorization_code go through the presenter, and TokenCallback parses the reply as
   * AuthTokenRes. An exception thrown while starting the request ends it with 40104 and logs a
   * failure event.
   */
  public static void exchangeCode(final PalmAuthActivity2 authActivity,String code) {
    boolean networkAvailable = false;
    ConnectivityManager cm = (ConnectivityManager) authActivity.getApplicationContext()
        .getSystemService(Context.CONNECTIVITY_SERVICE);
    try {
      if (cm != null) {
        // From Android M on, the active network counts as usable if it has a Wi-Fi, cellular, VPN
        // or Ethernet transport; older versions use NetworkInfo.isConnected. A missing manager,
        // network or capabilities, or an exception, leaves the flag false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
          Network network = cm.getActiveNetwork();
          if (network == null) {
          } else {
            NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(network);
            if (networkCapabilities == null) {
            } else {
              networkAvailable = (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                  || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                  || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                  || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET));
            }
          }
        } else {
          NetworkInfo networkInfo = cm.getActiveNetworkInfo();
          if (networkInfo == null) {
          } else {
            networkAvailable = networkInfo.isConnected();
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    // Offline, the request ends with 40103 before any parameters are built.
    if (!networkAvailable) {//网络不可用
      authActivity.finishWithError(40103, "network unavailable");
      return;
    }

    final Map<String, String> params = authActivity.authRequest.getAuthParam().toMap();
    params.put("code", code);
    params.put("grant_type", "authorization_code");
    try {
      authActivity.presenter.requestToken(authActivity, params,
          new TokenCallback(authActivity, authActivity, AuthTokenRes.class, code));
    } catch (Exception e) {
      authActivity.finishWithError(40104, e.getMessage());
      Bundle bundle = new Bundle();
      bundle.putString("appid", authActivity.authRequest.getAuthParam().getAppid());
      bundle.putString("version", "1.0.0.11");
      bundle.putString("result", "failure");
      bundle.putInt("errcode", 40104);
      new AthenaCust("sdk_auth_result", 7710).trackCommon(bundle,null).submit();
    }
  }

  /**
   * Posts the user's approval to the authorize-confirm endpoint. It needs scopeRequest to be set
   * and returns as soon as the call is enqueued; AuthorizeCallback handles the response.
   */
  public static void confirmAuthorization(final PalmAuthActivity2 authActivity,Map<String, ?> formParams) {
    boolean networkAvailable = false;
    ConnectivityManager cm = (ConnectivityManager) authActivity.getApplicationContext()
        .getSystemService(Context.CONNECTIVITY_SERVICE);
    try {
      if (cm != null) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
          Network network = cm.getActiveNetwork();
          if (network == null) {
          } else {
            NetworkCapabilities networkCapabilities = cm.getNetworkCapabilities(network);
            if (networkCapabilities == null) {
            } else {
              networkAvailable = (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                  || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                  || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                  || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET));
            }
          }
        } else {
          NetworkInfo networkInfo = cm.getActiveNetworkInfo();
          if (networkInfo == null) {
          } else {
            networkAvailable = networkInfo.isConnected();
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    if (!networkAvailable) {//网络不可用
      authActivity.finishWithError(40103, "network unavailable");
      return;
    }
    // An empty form map is handled like a rejection, with no request sent.
    if (formParams.isEmpty()) {
      authActivity.authRequest.onCancel();
      authActivity.finish();
      return;
    }
    Map<String, String> header = new HashMap<>();
    // Headers carry the stored account token as a bearer, the UI language string, and the caller's
    // signature and package.
    header.put("Authorization", "Bearer " + AccountStore.Holder.INSTANCE.getToken());
    Resources resources = authActivity.getResources();
    header.put("Language", resources != null ?
        resources.getString(R.string.xn_language) : "");
    PalmAuthParam authParam = authActivity.authRequest.getAuthParam();
    header.put("AppSign", authParam.getAppSign());
    header.put("AppPackage", authParam.getPkgName());
    // The form params are copied into a mutable map, then the approval flag and request id are
    // added, replacing any entries with the same keys.
    Map<String, Object> approvalParams = new HashMap<>(formParams);
    approvalParams.put("user_oauth_approval", Boolean.TRUE);
    approvalParams.put("authorization_request_id", authActivity.scopeRequest.requestId);
    // The loading dialog opens before the call is enqueued; onStop dismisses it.
    authActivity.showLoading(authActivity.getString(R.string.xn_loading_login));
    AuthPresenter presenter = authActivity.presenter;
    AuthorizeCallback callback = new AuthorizeCallback(authActivity,authParam);
    // The endpoint path is joined to the account base URL, and GslbSdk resolves the domain to use.
    String url = GslbSdk.getDomain(AccountUtils.getAccountUrl("/oauth/authorize_confirm"), true);
    Log.d("com.palm.id.log", "url = " + url);
    Request.Builder requestBuilder = new Request.Builder().url(url);
    if (header.size() > 0) {
      for (Map.Entry<String, String> entry : header.entrySet()) {
        // 跳过空的请求头
        if (!TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue())) {
          requestBuilder.addHeader(entry.getKey(), entry.getValue());
        }
      }
    }
    FormBody.Builder formBuilder = new FormBody.Builder();
    if (approvalParams.size() > 0) {
      for (Map.Entry<String, Object> entry : approvalParams.entrySet()) {
        // Each value is sent as its toString form, so Boolean.TRUE is posted as "true".
        formBuilder.add(entry.getKey(), entry.getValue().toString());
      }
    }
    requestBuilder.post(formBuilder.build());
    // The call runs asynchronously on the presenter's OkHttp client, and the result reaches
    // AuthorizeCallback.
    presenter.httpClient.newCall(requestBuilder.build()).enqueue(callback);
  }
}
