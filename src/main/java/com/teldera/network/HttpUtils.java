/*
 * Gives the app one shared entry point for HTTP work. A lazily created singleton holds a
 * NetPreference and a BaseNetworkStrategy, which is OkNetworkStrategy unless setStrategy replaces
 * it, and it forwards every get, post, cancel, cookie and upload call to that strategy. The header
 * methods write straight into the preference's live header map, so any code reading getHeaders
 * sees their changes from then on. The static helpers build query URLs, check timeouts and guess
 * MIME types without the instance. initUtils must run before getInstance for a custom preference
 * to take effect, because only the first call builds the instance.
 */
package com.teldera.network;

import android.net.Uri;
import android.text.TextUtils;

import com.teldera.network.callback.Callback;
import com.teldera.network.config.NetPreference;
import com.teldera.network.networkstrategy.BaseNetworkStrategy;
import com.teldera.network.networkstrategy.OkNetworkStrategy;
import com.teldera.network.request.HttpRequest;
import com.teldera.network.response.NetResponse;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * description： 网络请求框架封装类
 */
public class HttpUtils {

    public static final String TAG = "HttpUtils";

    private BaseNetworkStrategy mStrategy;
    private NetPreference mPreference;
    /**
     * Volatile so that the double-checked locking in initUtils hands other threads a fully built
     * instance.
     */
    private static volatile HttpUtils instance;

    private HttpUtils(NetPreference preference) {
        //默认是okhttp
        mStrategy = OkNetworkStrategy.getInstance(preference);
        // The default-built preference keeps mPreference non-null, so the header methods below
        // always have a map to write into.
        mPreference = preference == null ? NetPreference.newBuilder().build() : preference;
    }

    /**
     * 线程安全的单例
     *
     * @param preference
     * @return
     */
    public static HttpUtils initUtils(NetPreference preference) {
        // Only the first call builds the instance; later calls ignore their preference and return
        // the existing one. The second null check inside the lock stops two threads that both saw
        // null from each building one.
        if (instance == null) {
            synchronized (HttpUtils.class) {
                if (instance == null)
                    instance = new HttpUtils(preference);
            }
        }
        return instance;
    }

    public static HttpUtils getInstance() {
        // Passes null, so if this runs first the instance is built with the default preference,
        // and a later initUtils cannot change that.
        return initUtils(null);
    }

    public void setStrategy(BaseNetworkStrategy strategy) {
        // Replaces the target of every later forwarded call; the preference stays as it is.
        mStrategy = strategy;
    }

    public BaseNetworkStrategy getStrategy() {
        return mStrategy;
    }

    public NetPreference getPreference() {
        return mPreference;
    }

    /**
     * 异步get请求
     *
     * @param request
     * @param callback
     */
    public void getAsyncRequest(HttpRequest request, Callback callback) {
        mStrategy.getAsyncRequest(request, callback);
    }

    /**
     * 异步post请求
     *
     * @param request
     * @param callback
     */
    public void postAsyncRequest(HttpRequest request, Callback callback) {
        mStrategy.postAsyncRequest(request, callback);
    }

    /**
     * 同步get请求
     *
     * @param request
     * @return
     */
    public NetResponse getSyncRequest(HttpRequest request) {
        return mStrategy.getSyncRequest(request);
    }

    /**
     * 同步post请求
     *
     * @param request
     * @return
     */
    public NetResponse postSyncRequest(HttpRequest request) {
        return mStrategy.postSyncRequest(request);
    }

    /**
     * 根据tag取消请求
     *
     * @param tag
     */
    public void cancelRequest(Object tag) {
        mStrategy.cancelRequest(tag);
    }

    /**
     * 拼接url
     *
     * @param url
     * @param params
     * @return
     */
    public static String appendParams(String url, Map<String, String> params) {
        // A null url, or null or empty params, returns the url unchanged.
        if (url == null || params == null || params.size() == 0) {
            return url;
        }

        Uri.Builder builder = Uri.parse(url).buildUpon();
        Set<String> keys = params.keySet();
        for (String key : keys) {
            builder.appendQueryParameter(key, params.get(key));
        }
        return builder.build().toString();
    }

    /**
     * 获取超时时间
     *
     * @param timeout
     * @param timeUnit
     * @return
     */
    public static int getTimeout(int timeout, TimeUnit timeUnit) {
        int timeoutMillis = 0;
        if (timeout < 0) {
            throw new IllegalArgumentException("timeout < 0");
        }
        if (timeUnit == null) {
            throw new NullPointerException("unit == null");
        }
        // TimeUnit.toMillis saturates at Long.MAX_VALUE instead of wrapping, so the range check
        // below still catches huge inputs. Examples: 2 SECONDS gives 2000; 500 MICROSECONDS rounds
        // to 0 and throws as too small; 0 of any unit returns 0.
        long millis = timeUnit.toMillis(timeout);
        if (millis > Integer.MAX_VALUE) {
            throw new IllegalArgumentException("Timeout too large.");
        }
        timeoutMillis = (int) millis;
        if (timeoutMillis == 0 && timeout > 0) {
            throw new IllegalArgumentException("Timeout too small.");
        }
        return timeoutMillis;
    }

    /**
     * 清除cookie
     */
    public void clearCookie() {
        mStrategy.clearCookie();
    }

    /**
     * 文件上传
     */
    public void uploadFile(String url, File file, Callback callback) {
        mStrategy.uploadFile(url, file, callback);
    }

    /**
     * 文件上传
     */
    public void uploadFile(String url, String filePath, Callback callback) {
        // A null filePath makes the File constructor throw NullPointerException before anything is
        // sent.
        File file = new File(filePath);
        mStrategy.uploadFile(url, file, callback);
    }


    /**
     * 根据文件名推断MIME类型
     */
    public static String guessMimeType(String path) {
        FileNameMap fileNameMap = URLConnection.getFileNameMap();
        String contentTypeFor = null;
        try {
            // The path is URL-encoded first, and the platform's file name map judges the type from
            // the encoded name; a name it does not know falls back to application/octet-stream
            // below.
            contentTypeFor = fileNameMap.getContentTypeFor(URLEncoder.encode(path, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (contentTypeFor == null) {
            contentTypeFor = "application/octet-stream";
        }
        return contentTypeFor;
    }

    /**
     * 用户token
     */
    public void updateUserHeader(String token) {

        // An empty token still stores "Bearer " instead of removing the header.
        mPreference.getHeaders().put("Authorization", "Bearer " + token);
    }

    /**
     * 门店请求头
     *
     * @param orgId
     * @param userType
     * @param groupId
     * @param userId
     * @param storeId
     */
    public void updateStoreHeader(String orgId, String userType, String groupId, String userId, String storeId) {
        mPreference.getHeaders().put("x-org-id", orgId);
        mPreference.getHeaders().put("x-user-type", userType);
        mPreference.getHeaders().put("x-group-id", groupId);
        mPreference.getHeaders().put("x-user-id", userId);
        // An empty or null store id leaves any earlier x-store-id in place rather than blanking
        // it.
        if (!TextUtils.isEmpty(storeId)) {
            mPreference.getHeaders().put("x-store-id", storeId);
        }
    }

    /**
     * 清空请求头
     */
    public void clearHeader() {
        // The token and the store id are removed; the other store headers are set to empty values.
        mPreference.getHeaders().remove("Authorization");
        updateStoreHeader("", "", "", "", "");
        // Needed because updateStoreHeader skips the empty store id and would otherwise keep the
        // old one.
        mPreference.getHeaders().remove("x-store-id");
    }

}
