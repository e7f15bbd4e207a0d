/*
 * Handles the reply to a request for avatar URLs, then uploads the avatar. On success it stores
 * the returned avatar URL on the presenter and PUTs the local avatar file to the returned upload
 * URL, passing the result to the presenter's PortraitUploadCallback. On retry it asks for the URLs
 * again with a new callback that carries the same name and size. On failure it deletes the local
 * avatar file before the base handling runs. Retry and failure do nothing once the presenter's
 * view is detached.
 */
package account.presenter.view;

import android.content.Context;

import app.account.network.ResponseCallback;

import com.transsion.xuanniao.account.comm.mvpbase.BaseData;
import com.transsion.xuanniao.account.model.data.AvatarRes;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class AvatarFetchCallback extends ResponseCallback {

    public final String avatarName;
    public final Long avatarSize;
    public final UserCenterPresenter userPresenter;

    public AvatarFetchCallback(UserCenterPresenter presenter, Context context, Class responseClazz, String avatarName, Long avatarSize) {
        super(context, responseClazz);
        this.avatarName = avatarName;
        this.avatarSize = avatarSize;
        userPresenter = presenter;
    }

    @Override
    public void onRetry() {
        if (!userPresenter.isViewAttached()) return;
        // Retry builds a new callback instead of reusing this one, so each attempt gets its own
        // callback state while keeping avatarName and avatarSize.
        userPresenter.profileModel.generateAvatarUrl(userPresenter.getActivityView(), avatarName, avatarSize,
                new AvatarFetchCallback(userPresenter, userPresenter.getActivityView(),
                        AvatarRes.class, avatarName, avatarSize));
    }

    @Override
    public void onFailure(BaseData baseData, String errorMsg) {
        if (!userPresenter.isViewAttached()) return;
        // The local file is removed before the base failure handling, so a failed URL request
        // leaves no avatar file behind.
        userPresenter.view.deleteAvatarFile();
        super.onFailure(baseData, errorMsg);
    }

    @Override
    public void onSuccess(int code, Object data, String msg) {
        AvatarRes res = (AvatarRes) data;
        // This must be set before the upload starts, because PortraitUploadCallback.onResponse
        // sends avatarUrl in the profile update after the PUT succeeds.
        userPresenter.avatarUrl = res.avatarUrl;
        String uploadUrl = res.uploadUrl;
        File file = userPresenter.view.getAvatarFile();
        // Connect, write and read each time out after 60 seconds.
        OkHttpClient client = new OkHttpClient().newBuilder().connectTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS).build();
        // The file is sent as raw bytes.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
        Request request = new Request.Builder().url(uploadUrl).put(requestBody).build();
        // enqueue is asynchronous, so the upload callback runs on an OkHttp background thread and
        // not on the caller's thread.
        client.newCall(request).enqueue(userPresenter.new PortraitUploadCallback());
    }
}
