/*
 * Sends login requests to the server and reports their progress as LoginEvent posts on the default
 * EventBus. login and refreshIdentity share the mLoading flag, so a call made while a request is
 * running only reposts LOGIN_START. Both calls use the callback from getLoginCallback, which
 * parses the user data, updates the HTTP headers, saves the user info and posts success or
 * failure. Its onFinish clears mLoading and may register the push channel id. checkUpdate is
 * separate and guarded by its own mUpdating flag.
 */
package com.teldera.salescentre.login.presenter;

import android.content.Context;

import com.tencent.bugly.crashreport.CrashReport;
import com.teldera.network.HttpUtils;
import com.teldera.network.callback.Callback;
import com.teldera.network.request.HttpRequest;
import com.teldera.network.response.NetResponse;
import com.teldera.salescentre.SalesApplication;
import com.teldera.salescentre.common.model.MallOrStore;
import com.teldera.salescentre.common.model.NewVersionInfo;
import com.teldera.salescentre.common.model.UserInfo;
import com.teldera.salescentre.http.BaseJsonCallback;
import com.teldera.salescentre.http.URL;
import com.teldera.salescentre.login.model.LoginEvent;
import com.teldera.salescentre.utils.AppSPUtil;
import com.teldera.salescentre.utils.CommonUtil;
import com.teldera.salescentre.utils.LogUtil;
import com.teldera.salescentre.utils.SharedPreferencesUtil;

import java.security.NoSuchAlgorithmException;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class LoginManager {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static LoginManager mInstance;
    private boolean mLoading = false;
    /**
     * Set to true only when a response was parsed and the user info was saved, and to false on
     * every other outcome.
     */
    private boolean mSuccess;
    private boolean mUpdating = false;

    public static LoginManager getInstance() {
        if (mInstance == null) {
            mInstance = new LoginManager();
        }
        return mInstance;
    }

    private LoginManager() {
    }

    /**
     * Sends only device_type. The channelId passed in goes to the callback, whose onFinish
     * registers the application's channel id when this value is null.
     */
    public void refreshIdentity(String channelId) {

        // A repeated call re-announces LOGIN_START so subscribers keep showing progress, and no
        // second request is sent.
        if (mLoading) {
            EventBus.getDefault().post(new LoginEvent(LoginEvent.LOGIN_START));
            return;
        }

        HttpRequest.Builder builder = new HttpRequest.Builder()
                .url(URL.getUrl(""))
                .addParam("device_type", "android");

        // Set before the request goes out and cleared only in the callback's onFinish, so calls in
        // between are turned away.
        mLoading = true;
        EventBus.getDefault().post(new LoginEvent(LoginEvent.LOGIN_START));
        HttpUtils.getInstance().postAsyncRequest(builder.build(), getLoginCallback(channelId));
    }

    /**
     * For type "2" the code is sent as entered. Any other type sends the MD5 of the code plus a
     * fixed suffix. For example, AccountLoginFragment passes "1", so its password goes out hashed.
     */
    public void login(String mobile, String code, String type) {

        if (mLoading) {
            EventBus.getDefault().post(new LoginEvent(LoginEvent.LOGIN_START));
            return;
        }

        HttpRequest.Builder builder = new HttpRequest.Builder()
                .url(URL.getUrl("/sale-api/site/login"))
                .addParam("mobile", mobile)
                .addParam("device_type", "android")
                .addParam("type", type);

        // 根据登录类型区分密码处理方式
        if ("2".equals(type)) { // 验证码登录
            builder.addParam("code", code);
        } else { // 账号密码登录
            try {
                builder.addParam("code", CommonUtil.getMD5(code + "PASSWORD_SALT_PLACEHOLDER"));
            } catch (NoSuchAlgorithmException e) {
                // On failure the error is logged and reported to the crash reporter, and the
                // method returns before mLoading is set. No LoginEvent is posted, so the UI stays
                // as it was.
                LogUtil.e(e.toString());
                CrashReport.postCatchedException(e);
                return;
            }
        }

        // The same value, null included, goes to the callback. There a null value triggers another
        // read and save of the channel id once the request finishes.
        String channelId = SalesApplication.getInstance().getChannelId();
        if (channelId != null) {
            builder.addParam("channel_id", channelId);
        }

        mLoading = true;
        EventBus.getDefault().post(new LoginEvent(LoginEvent.LOGIN_START));
        HttpUtils.getInstance().postAsyncRequest(builder.build(), getLoginCallback(channelId));

    }

    /**
     * Success needs four things: isSuccess, a data object with a userInfo key, a non-null
     * UserInfo.parse result, and saveUserInfo returning true. Every other path ends in LOGIN_FAIL.
     */
    private Callback getLoginCallback(final String channelId) {
        return new BaseJsonCallback() {
            @Override
            public void onResponse(JSONObject response, NetResponse netResponse) {
                if (isSuccess(response)) {
                    JSONObject dataJson = response.optJSONObject("data");
                    if (dataJson == null || !dataJson.has("userInfo")) {
                        mSuccess = false;
                        EventBus.getDefault().post(new LoginEvent(LoginEvent.LOGIN_FAIL));
                        return;
                    }

                    // optString yields an empty string for a missing key, so either list string
                    // may be empty.
                    String mallList = dataJson.optString("mallData");
                    String storeList = dataJson.optString("storeData");
                    String userInfoJson= dataJson.optString("userInfo");
                    UserInfo userInfo = UserInfo.parse(userInfoJson);
                    // The token and store headers are set before the user info is saved. A later
                    // save failure still ends in LOGIN_FAIL.
                    if (userInfo != null) { // 更新请求header
                        HttpUtils.getInstance().updateUserHeader(userInfo.token);

                        // 默认选择第一个商场
                        List<MallOrStore> mallOrStores = null;
                        // Brand users pick from storeData and other users from mallData. For
                        // example, a brand user whose store list parses to [A, B] gets A's mallId,
                        // type, groupId, uniqueId and storeId in the store header.
                        if (userInfo.isBrandUser()) {
                            mallOrStores = CommonUtil.parseMallOrStore(userInfo.isBrandUser(), storeList);
                        } else {
                            mallOrStores = CommonUtil.parseMallOrStore(userInfo.isBrandUser(), mallList);
                        }
                        if (mallOrStores != null && mallOrStores.size() > 0) {
                            MallOrStore mallOrStore = mallOrStores.get(0);
                            HttpUtils.getInstance().updateStoreHeader(
                                    mallOrStore.mallId, mallOrStore.type, mallOrStore.groupId,
                                    mallOrStore.uniqueId, mallOrStore.storeId);
                        } else {
                            // An empty or unparsable list is only logged, and the login still
                            // continues.
                            LogUtil.e("== Error: LoginManager.login() mallOrStore is null!!!");
                        }
                    }

                    if (userInfo != null && SharedPreferencesUtil.saveUserInfo(
                            SalesApplication.getInstance().getApplicationContext(), userInfoJson)) {
                        mSuccess = true;
                        // The event carries the raw list strings so subscribers can parse them on
                        // their own.
                        EventBus.getDefault().post(new LoginEvent(LoginEvent.LOGIN_SUCCESS,
                                userInfo.hasPassword, mallList, storeList, userInfo.isBrandUser()));
                        return;
                    }
                }
                mSuccess = false;
                EventBus.getDefault().post(new LoginEvent(LoginEvent.LOGIN_FAIL));
            }

            @Override
            public void onFail(NetResponse netResponse, Exception e) {
                super.onFail(netResponse, e);
                // Runs after the base class handling. A network failure reaches subscribers the
                // same way as a rejected login.
                mSuccess = false;
                EventBus.getDefault().post(new LoginEvent(LoginEvent.LOGIN_FAIL));
            }

            @Override
            public void onFinish(NetResponse response) {
                super.onFinish(response);
                // Clearing the flag here lets the next login or refresh start.
                mLoading = false;
                // When the request went out without a channel id, the application is asked again,
                // and any id it now has is registered.
                if (channelId == null) {
                    String cid = SalesApplication.getInstance().getChannelId();
                    if (cid != null) {
                        saveChannelId(cid);
                    }
                }
            }
        };
    }

    public boolean getLoading() {
        return mLoading;
    }

    // 保存推送Id
    public void saveChannelId(String channelId) {
        HttpRequest.Builder builder = new HttpRequest.Builder()
                .url(URL.getUrl("/user/save-channel-id"))
                .addParam("device_type", "android")
                .addParam("channel_id", channelId);
        HttpUtils.getInstance().postAsyncRequest(builder.build(), new BaseJsonCallback(false) {
            @Override
            public void onResponse(JSONObject data, NetResponse response) {
                if (isSuccess(data)) {
                    LogUtil.e(" MsgReceiver >>> save channel id success!");
                } else {
                    LogUtil.e(">>> save channel id error!!!");
                }
            }
            @Override
            public void onFail(NetResponse response, Exception e) {
                LogUtil.e(">>> save channel id failed!!!");
            }
        });
    }

    // 检测更新
    public void checkUpdate(final Context context) {
        // Skips the call while a check is running; mUpdating is cleared in onFinish.
        if (mUpdating) return;

        mUpdating = true;
        HttpRequest.Builder builder = new HttpRequest.Builder()
                .url(URL.getUrl("/version/check-version"))
                .addParam("release_version", CommonUtil.getVersionCode(context) + "")
                .addParam("device_type", "android");

        HttpUtils.getInstance().postAsyncRequest(builder.build(), new BaseJsonCallback(false) {
            @Override
            public void onResponse(JSONObject allData, NetResponse response) {
                if (isSuccess(allData)) {
                    JSONObject data = allData.optJSONObject("data");
                    // 更新envTag标志
                    if (data != null && data.has("env_tag")) {
                        String envTag = data.optString("env_tag");
                        // The env_tag value is stored whenever the key is present, even if no
                        // update is offered.
                        AppSPUtil.updateEnvTagVersion(context, envTag);
                    }

                    // The presence of the force_update key, whatever its value, is enough to show
                    // the alert. The whole data object is then parsed again from its string form.
                    if (data != null && data.has("force_update")) {
                        NewVersionInfo newVersionInfo = NewVersionInfo.parse(allData.optString("data"));
                        SalesApplication.getInstance().showUpdateAlert(newVersionInfo);
                    }
                }
            }

            @Override
            public void onFinish(NetResponse response) {
                mUpdating = false;
            }
        });
    }
}
