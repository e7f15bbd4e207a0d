/*
 * Thin wrapper over the OkHttpClient from HttpClientHolder.getClient. enqueuePost and enqueueGet start
 * asynchronous calls that report to an OkHttp Callback such as ResponseCallback. executePost
 * blocks and returns the Response, as refreshToken and applyKey need. POST bodies are the given
 * object serialized to JSON by Gson, and GET parameters are appended to the url by buildUrl.
 */
package app.account.network;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.google.gson.Gson;

import java.util.HashMap;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ApiClient {
    public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    public void enqueuePost(Context context, String url, Object body, Callback okCallback) {
        try {
            Request.Builder requestBuilder = new Request.Builder().url(url);
            // A null body still sends an empty body of JSON type, since post needs a RequestBody.
            String json = "";
            if (body != null) {
                Gson gson = new Gson();
                json = gson.toJson(body);
            }
            requestBuilder.post(RequestBody.create(JSON_MEDIA_TYPE, json));
            Request request = requestBuilder.build();
            HttpClientHolder.getClient(context).newCall(request).enqueue(okCallback);
        } catch (Exception e) {
            // An error building or starting the call is only logged, so okCallback never hears of
            // this request.
            Log.e("NetWorkProxy", Log.getStackTraceString(e));
        }
    }

    public Response executePost(Context context, String url, Object body) {
        try {
            Request.Builder requestBuilder = new Request.Builder().url(url);
            String json = "";
            if (body != null) {
                Gson gson = new Gson();
                json = gson.toJson(body);
            }
            requestBuilder.post(RequestBody.create(JSON_MEDIA_TYPE, json));
            Request request = requestBuilder.build();
            OkHttpClient httpClient = HttpClientHolder.getClient(context);
            return httpClient.newCall(request).execute();
        } catch (Exception e) {
            Log.e("NetWorkProxy", Log.getStackTraceString(e));
        }
        // Returns null when building or executing the call throws, so callers must handle null.
        return null;
    }


    public void enqueueGet(Context context, String url, HashMap<String, String> params, Callback okCallback) {
        try {
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(buildUrl(url, params));
            Request request = requestBuilder.build();
            HttpClientHolder.getClient(context).newCall(request).enqueue(okCallback);
        } catch (Exception e) {
            Log.e("NetWorkProxy", Log.getStackTraceString(e));
        }
    }

    /**
     * Appends each entry as key=value followed by & and then drops the last &. For example, /a
     * with {x=1, y=2} gives /a?x=1&y=2, in HashMap iteration order. Keys and values are
     * percent-encoded, and a null or empty map returns the path unchanged.
     */
    public final String buildUrl(String urlPath, HashMap<String, String> params) {
        if (params != null && params.size() > 0) {
            StringBuilder sb = new StringBuilder(urlPath);
            sb.append("?");

            for (String key : params.keySet()) {
                sb.append(Uri.encode(key)).append("=").append(Uri.encode(params.get(key))).append("&");
            }

            urlPath = sb.toString().substring(0, sb.length() - 1);
        }

        return urlPath;
    }
}
