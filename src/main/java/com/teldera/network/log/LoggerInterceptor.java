/*
 * Logs each request's method, URL, headers and text body, then hands the request on. When response
 * logging is on, it also logs the status, the final URL and a text response body. Both bodies are
 * read from copies, so the request is still sent in full and the caller can still read the
 * response.
 */
package com.teldera.network.log;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;

/**
 * description: 打印请求（以及响应）日志，不消耗传下去的 body
 */
public class LoggerInterceptor implements Interceptor {

    private String mTag;
    private boolean mShowResponse;

    public LoggerInterceptor(String tag, boolean showResponse) {
        mTag = tag;
        mShowResponse = showResponse;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Log.d(mTag, "--> " + request.method() + " " + request.url() + "\n" + request.headers());
        RequestBody body = request.body();
        // 只打印文本类的 body，文件和 multipart 不写，免得重复触发上传进度
        if (body != null && isText(body.contentType())) {
            Buffer buffer = new Buffer();
            // Serialises the body into a private buffer here, and it is written again when the
            // request is actually sent, so the body gets written twice.
            body.writeTo(buffer);
            Log.d(mTag, buffer.readUtf8());
        }

        Response response = chain.proceed(request);
        if (mShowResponse) {
            Log.d(mTag, "<-- " + response.code() + " " + response.request().url());
            ResponseBody responseBody = response.body();
            if (responseBody != null && isText(responseBody.contentType())) {
                BufferedSource source = responseBody.source();
                // Requesting Long.MAX_VALUE pulls the whole remaining body into the source's
                // buffer, so the clone below holds all of it, not just the first chunk.
                source.request(Long.MAX_VALUE);
                // 读的是缓冲区的副本，调用方拿到的响应体不受影响
                Log.d(mTag, source.buffer().clone().readUtf8());
            }
        }
        return response;
    }

    /**
     * A null content type counts as non-text. For example, "application/json; charset=utf-8"
     * matches on its json subtype, "text/plain" matches on its type, and "image/png" matches
     * nothing.
     */
    private static boolean isText(MediaType type) {
        if (type == null)
            return false;
        String subtype = type.subtype();
        return "text".equals(type.type()) || subtype.contains("json") || subtype.contains("xml")
                || subtype.contains("form-urlencoded");
    }
}
