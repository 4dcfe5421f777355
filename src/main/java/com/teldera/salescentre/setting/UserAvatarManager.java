/*
 * Uploads a new avatar in three chained asynchronous steps: updateAvatar asks the server for
 * upload credentials, uploadFile sends the image file through UploadEngine's form upload with
 * them, and updateUserInfo stores the returned image URL as the user's avatar. A caller learns the
 * outcome only from an UpdateAvatarEvent on the default EventBus. It carries success and the URL
 * after the last step, or failure from whichever step broke. A failed upload also shows a toast.
 */
package com.teldera.salescentre.setting;

import com.upyun.library.common.UploadEngine;
import com.upyun.library.listener.UpCompleteListener;
import com.teldera.network.HttpUtils;
import com.teldera.network.request.HttpRequest;
import com.teldera.network.response.NetResponse;
import com.teldera.salescentre.R;
import com.teldera.salescentre.SalesApplication;
import com.teldera.salescentre.http.BaseJsonCallback;
import com.teldera.salescentre.http.URL;
import com.teldera.salescentre.setting.model.UpdateAvatarEvent;
import com.teldera.salescentre.utils.LogUtil;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class UserAvatarManager {

    /**
     * Created on the first getInstance call; the manager keeps no other state, so one shared
     * instance serves every upload.
     */
    private static UserAvatarManager mInstance;

    private UserAvatarManager() {
        super();
    }

    public static UserAvatarManager getInstance() {
        if (null == mInstance) {
            mInstance = new UserAvatarManager();
        }
        return mInstance;
    }

    /**
     * credentials is the "data" object of the credentials response; missing keys become empty
     * strings through optString.
     */
    private void uploadFile(String imagePath, JSONObject credentials) {
        // The three values sign the form upload and are passed on exactly as the credentials
        // response gave them.
        String policy = credentials.optString("policy");
        String operator = credentials.optString("operator");
        String signature = credentials.optString("signature");

        UpCompleteListener upCompleteListener = new UpCompleteListener() {
            @Override
            public void onComplete(boolean isSuccess, String result) {
                // A successful upload returns a JSON body whose url field goes on to
                // updateUserInfo; a body that is not JSON counts as an upload failure.
                if (isSuccess) {
                    try {
                        JSONObject resultObject = new JSONObject(result);
                        String imgUrl = resultObject.optString("url");
                        updateUserInfo(imgUrl);
                    } catch (JSONException e) {
                        LogUtil.e(e.toString());
                        SalesApplication.getInstance().showToast(R.string.upload_avatar_error);
                        EventBus.getDefault().post(new UpdateAvatarEvent(false));
                    }
                } else {
                    SalesApplication.getInstance().showToast(R.string.upload_avatar_error);
                    EventBus.getDefault().post(new UpdateAvatarEvent(false));
                }
            }
        };

        UploadEngine.getInstance().formUpload(
                new File(imagePath),
                policy,
                operator,
                signature,
                upCompleteListener,
                null);
    }

    /**
     * imagePath is only opened later, in uploadFile, after the credentials reply arrives.
     */
    public void updateAvatar(final String imagePath) {
        HttpRequest.Builder builder = new HttpRequest.Builder()
                .addParam("type", "user_avatar")
                .url(URL.getUrl("/pub/get-upyun-opts"));
        HttpUtils.getInstance().postAsyncRequest(builder.build(), new BaseJsonCallback() {
            @Override
            public void onResponse(JSONObject json, NetResponse response) {
                JSONObject data = null;
                // Credentials are used only when the call succeeds and carries a data object;
                // otherwise the chain stops with a failure event and no toast.
                if (isSuccess(json)) {
                    data = json.optJSONObject("data");
                }
                if (data != null) {
                    uploadFile(imagePath, data);
                } else {
                    EventBus.getDefault().post(new UpdateAvatarEvent(false));
                }
            }

            @Override
            public void onFail(NetResponse response, Exception exception) {
                super.onFail(response, exception);
                EventBus.getDefault().post(new UpdateAvatarEvent(false));
            }
        });
    }

    private void updateUserInfo(String imgUrl) {
        HttpRequest.Builder builder = new HttpRequest.Builder()
                .url(URL.getUrl("/user/set-avatar"))
                .addParam("img_url", imgUrl + "");
        HttpUtils.getInstance().postAsyncRequest(builder.build(), new BaseJsonCallback() {
            @Override
            public void onResponse(JSONObject json, NetResponse response) {
                JSONObject data = null;
                if (isSuccess(json)) {
                    data = json.optJSONObject("data");
                }
                String avatarUrl;
                // The avatar counts as changed only when the response holds avatar_url; a success
                // reply without it still posts a failure event.
                if (data != null && data.has("avatar_url")) {
                    avatarUrl = data.optString("avatar_url");
                    EventBus.getDefault().post(new UpdateAvatarEvent(true, avatarUrl));
                } else {
                    EventBus.getDefault().post(new UpdateAvatarEvent(false));
                }
            }

            @Override
            public void onFail(NetResponse response, Exception exception) {
                super.onFail(response, exception);
                EventBus.getDefault().post(new UpdateAvatarEvent(false));
            }
        });
    }

}
