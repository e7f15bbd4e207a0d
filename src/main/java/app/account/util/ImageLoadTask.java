/*
 * Runnable that downloads an image from url with a fresh OkHttpClient, decodes it to a Bitmap,
 * saves it as a PNG at path, and then posts the callback through the handler from HandlerHolder.
 * The callback runs after every attempt and receives path whether or not anything was saved.
 * execute() blocks, so this must run off the main thread.
 */
package app.account.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.account.email.AccountUtils;
import app.account.network.HandlerHolder;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class ImageLoadTask implements Runnable {
    public final String path;
    public final ImageResultCallback callback;
    public final String url;

    public ImageLoadTask(String url, String path, ImageResultCallback callback) {
        this.url = url;
        this.path = path;
        this.callback = callback;
    }

    @Override
    public void run() {
        Bitmap bitmap = null;
        // try-with-resources closes the response and its body once decoding finishes.
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(this.url).build()).execute()) {
            bitmap = BitmapFactory.decodeStream(response.body().byteStream());
        } catch (IOException e) {
            e.printStackTrace();
        }
        // decodeStream returns null for data it cannot decode, and an IOException also leaves
        // bitmap null; in both cases no file is written.
        if (bitmap != null) {
            AccountUtils.saveBitmapAsPng(this.path, bitmap);
        }
        HandlerHolder.InstanceHolder.instance.handler.post(new Runnable() {
            @Override // java.lang.Runnable
            public void run() {
                if (callback != null) {
                    callback.onResult(path);
                }
            }
        });
    }

}
