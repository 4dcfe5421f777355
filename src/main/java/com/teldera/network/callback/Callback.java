/*
 * Base for request callbacks: parseContent turns a NetResponse into T, and the other methods are
 * empty hooks that a subclass overrides as needed.
 */
package com.teldera.network.callback;

import com.teldera.network.response.NetResponse;

import java.io.IOException;

public abstract class Callback<T> {

    /**
     * Shared instance that returns the result string and leaves every hook empty.
     */
    public static Callback DEFAULT_CALLBACK = new Callback<String>() {
        @Override
        public String parseContent(NetResponse response) {
            return response.getResult();
        }
    };

    /**
     * response body 转为 对应数据; an IOException sends the answer to onFail instead.
     */
    public abstract T parseContent(NetResponse response) throws IOException;

    public void onResponse(T t, NetResponse response) {
    }

    public void onFail(NetResponse netResponse, Exception e) {
    }

    public void onFinish(NetResponse netResponse) {
    }

    public void uploadProgress(float progress, long total) {
    }
}
