/*
 * Defines the operations the framework layer needs from a networking backend: synchronous and
 * asynchronous GET and POST, cancelling by tag, single-file upload with a callback, and clearing
 * cookies.
 */
package com.teldera.network.networkstrategy;

import com.teldera.network.callback.Callback;
import com.teldera.network.request.HttpRequest;
import com.teldera.network.response.NetResponse;

import java.io.File;

/**
 * <p>
 * Desc : 框架层使用的接口
 */
public interface BaseNetworkStrategy {

    NetResponse getSyncRequest(HttpRequest request);

    NetResponse postSyncRequest(HttpRequest request);

    void getAsyncRequest(HttpRequest request, Callback callback);

    void postAsyncRequest(HttpRequest request, Callback callback);

    void cancelRequest(Object tag);

    void uploadFile(String url, File file, Callback callback);

    void clearCookie();

}
