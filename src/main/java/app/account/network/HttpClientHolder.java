/*
 * Builds one shared OkHttpClient whose interceptor stamps every outgoing request with identifying
 * headers. getClient creates the holder lazily under a class lock. Later calls only swap in the
 * caller's application context, which the interceptor reads on each request. For each request the
 * interceptor gathers package, locale, timezone, signing-certificate digest, version and device
 * data into a map, serialises it to JSON and Base64-encodes it into Client-Data. It also adds ID,
 * timestamp, token and config-version headers before passing the request on. Two values persist
 * across requests in the AccountPrefs preferences: the certificate digest under pkg_sign and a
 * generated device number under device_no.
 */
package app.account.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import app.account.email.AccountUtils;
import app.account.storage.AccountStore;

import com.google.gson.Gson;
import com.transsion.core.deviceinfo.DeviceInfo;
import com.transsion.xuanniao.account.R;
import com.transsion.xuanniao.account.model.data.CloudConfigRes;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import seltalio.auth.SdkConfig;

public class HttpClientHolder {

    /**
     * volatile makes the holder built inside the lock visible to threads that read instance
     * outside it in getClient.
     */
    public volatile static HttpClientHolder instance;

    public OkHttpClient client;
    public Context appContext;

    public HttpClientHolder(Context context) {
        appContext = context.getApplicationContext();
        OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder();
        // Both timeouts are 40 seconds, and the interceptor added here runs for every call made on
        // this client.
        okHttpBuilder.connectTimeout(40, TimeUnit.SECONDS)
                .readTimeout(40, TimeUnit.SECONDS)
                .addInterceptor(createInterceptor());
        client = okHttpBuilder.build();
    }

    public static OkHttpClient getClient(Context context) {
        if (instance == null) {
            synchronized (HttpClientHolder.class) {
                if (instance == null) {
                    // Only the first caller's context builds the client; later callers reuse the
                    // same client.
                    instance = new HttpClientHolder(context);
                }
            }
        }
        // Every call repoints appContext, so the interceptor reads packages, resources and
        // preferences through the latest caller's application context.
        instance.appContext = context.getApplicationContext();
        return instance.client;
    }

    public final Interceptor createInterceptor() {
        return new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request originalRequest = chain.request();
                Request.Builder newBuilder = originalRequest.newBuilder();

                // A copy of the original URL, so the url call near the end leaves the request's
                // target unchanged.
                HttpUrl httpUrl = originalRequest.url().newBuilder().build();

                newBuilder.addHeader("Req-ID", UUID.randomUUID().toString())  //当前用户的本次操作的唯一id
                        .addHeader("Client-ID", SdkConfig.INSTANCE.appName)
                        .addHeader("Device-ID", AccountUtils.getDeviceId(appContext));  //当前设备的唯一id

                // Collected here, then serialised as JSON and Base64-encoded into the Client-Data
                // header.
                HashMap<String, Object> params = new HashMap<>();
                String pkgName = null;
                try {
                    PackageInfo packageInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
                    // Stays null if the lookup throws, and the signature lookup below then
                    // receives that null package name.
                    pkgName = packageInfo.packageName;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                params.put("gaid", DeviceInfo.getGAId());
                Resources resources = appContext.getResources();
                String lang = "";
                if (resources != null) {
                    // The language comes from a string resource, so it follows the locale the
                    // app's resources resolve to; without resources it stays empty.
                    lang = resources.getString(R.string.xn_language);
                }
                params.put("lang", lang);

                // Current UTC offset in milliseconds, cut to whole hours by integer division
                // toward zero: +5:30 gives 19800000 / 3600000 = 5, and -3:30 gives -3.
                params.put("timezone", String.valueOf(Calendar.getInstance().getTimeZone().getOffset(System.currentTimeMillis())/3600000));
                params.put("osType", "1");
                params.put("pkgName", pkgName);
                params.put("channel", "palmAppOrSdk");

                String pkgSha1 = "";
                SharedPreferences cache = appContext.getSharedPreferences("AccountPrefs",
                        Context.MODE_PRIVATE);
                String cachedSha1 = cache.getString("pkg_sign", "");
                // The digest is computed only while pkg_sign is empty; otherwise the cached text
                // is reused on every request.
                if (TextUtils.isEmpty(cachedSha1)) {
                    PackageManager packageManager = appContext.getPackageManager();
                    String packageName = pkgName;
                    PackageInfo info = null;
                    try {
                        info = packageManager.getPackageInfo(packageName,
                                PackageManager.GET_SIGNATURES);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    // Without package info nothing is digested and pkgSha1 stays empty, so the
                    // cache stays empty and the next request tries again.
                    if (info == null) {
                        Log.d("AidlUtil", "信息为 null, 包名 = " + packageName);
                    } else {
                        // Only the first signature is used: it is parsed as an X.509 certificate,
                        // and the SHA1 digest of its encoding is turned into text by
                        // AccountUtils.bytesToHexColon.
                        byte[] cert = info.signatures[0].toByteArray();
                        ByteArrayInputStream input = new ByteArrayInputStream(cert);
                        CertificateFactory cf = null;
                        try {
                            cf = CertificateFactory.getInstance("X509");
                        } catch (CertificateException e) {
                            e.printStackTrace();
                        }
                        X509Certificate c = null;
                        try {
                            c = (X509Certificate) cf.generateCertificate(input);
                        } catch (CertificateException e) {
                            e.printStackTrace();
                        }
                        pkgSha1 = null;
                        try {
                            pkgSha1 = AccountUtils.bytesToHexColon(MessageDigest.getInstance("SHA1").digest(
                                    c.getEncoded()));
                        } catch (NoSuchAlgorithmException e) {
                            e.printStackTrace();
                        } catch (CertificateEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                    // Whatever the outcome, the value is stored; apply writes it asynchronously.
                    SharedPreferences.Editor editor = cache.edit();
                    editor.putString("pkg_sign", pkgSha1);
                    editor.apply();
                } else {
                    pkgSha1 = cachedSha1;
                }

                params.put("pkgSign", pkgSha1);
                String versionName = "";
                try {
                    // The version name is read again on every request; if the lookup fails it
                    // stays empty.
                    PackageInfo info = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
                    versionName = info.versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                params.put("version", versionName);

                String sp_key_device_no = "device_no";
                cache = appContext.getSharedPreferences("AccountPrefs",
                        Context.MODE_PRIVATE);
                String cached = cache.getString(sp_key_device_no, null);
                String deviceNo;
                // Generated once as a random UUID and kept in preferences, so it stays the same
                // across requests, unlike the per-request Req-ID.
                if (cached == null || "".equals(cached)) {
                    deviceNo = UUID.randomUUID().toString();
                    SharedPreferences.Editor editor = cache.edit();
                    editor.putString(sp_key_device_no, deviceNo);
                    editor.apply();
                } else {
                    deviceNo = cached;
                }
                params.put("deviceNo", deviceNo);

                // Sent as model and brand joined by a hyphen.
                params.put("deviceModel", Build.MODEL + "-" + Build.BRAND);
                params.put("isNotXuanNiao", true);

                Gson gson = new Gson();
                byte[] content = gson.toJson(params).getBytes();
                // NO_WRAP keeps the Base64 text on one line, which a header value needs.
                String base64 = Base64.encodeToString(content, Base64.NO_WRAP);
                newBuilder.addHeader("Client-Data", base64); //当前用户的客户端数据

                newBuilder.addHeader("Timestamp", String.valueOf(System.currentTimeMillis())) //当前用户的本次操作的毫秒时间戳
                        .addHeader("Authorization", "Bearer " + AccountStore.Holder.INSTANCE
                                .getToken())  //当前用户的token
                        .addHeader("Version-ID", CloudConfigRes.getVersion(appContext));

                newBuilder.url(httpUrl);
                Request request = newBuilder.build();

                // Hands the decorated request to the rest of the chain and returns its response
                // unchanged.
                return chain.proceed(request);

            }
        };
    }
}
