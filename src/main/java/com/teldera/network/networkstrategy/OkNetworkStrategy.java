/*
 * Implements the framework's network operations on one shared OkHttpClient, built from a
 * NetPreference inside a lazily created singleton. Each request derives its own client from the
 * shared one to apply per-request timeouts. It then builds an OkHttp Request with headers and a
 * tag, and either executes it directly or enqueues it. For asynchronous calls the Callback parses
 * the body on the OkHttp worker thread, and the outcome is posted to the main thread through
 * MainThreadExecutor. There the preference's consumer sees each NetResponse before the callback
 * does. When a preference is set, every request is preceded by a connectivity check, and an
 * interceptor adds the preference's global parameters to each call.
 */
package com.teldera.network.networkstrategy;

import com.franmontiel.persistentcookiejar.ClearableCookieJar;
import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.teldera.network.HttpUtils;
import com.teldera.network.cache.HttpCache;
import com.teldera.network.callback.Callback;
import com.teldera.network.callback.FileCallback;
import com.teldera.network.config.NetPreference;
import com.teldera.network.log.LoggerInterceptor;
import com.teldera.network.request.AddPostParamRequestBody;
import com.teldera.network.request.CountingFileRequestBody;
import com.teldera.network.request.CountingRequestBody;
import com.teldera.network.request.FileInput;
import com.teldera.network.request.HttpRequest;
import com.teldera.network.response.NetResponse;
import com.teldera.network.utils.MainThreadExecutor;
import com.teldera.network.utils.NetworkUtils;
import com.teldera.network.utils.PermanentCookie;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.Map;

import okhttp3.Authenticator;
import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Credentials;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.Route;

/**
 * <p>
 * Desc : 基于OkHttp
 */
public class OkNetworkStrategy implements BaseNetworkStrategy {

    /**
     * Per-request clients are derived from this one with newBuilder, so they share its dispatcher,
     * connection pool, cookie jar and cache; that sharing is what lets cancelRequest reach their
     * calls.
     */
    private OkHttpClient client;
    /**
     * Stays null when the instance was built without a preference, so every use below checks it
     * first.
     */
    private NetPreference mPreference;

    /**
     * volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private static volatile OkNetworkStrategy instance;

    //单例,不支持多个OkHttpClient
    public static OkNetworkStrategy getInstance(NetPreference preference) {
        // Only the first call's preference takes effect; later calls return the existing instance
        // and ignore their argument.
        if (instance == null) {
            synchronized (OkNetworkStrategy.class) {
                if (instance == null)
                    instance = new OkNetworkStrategy(preference);
            }
        }
        return instance;
    }

    /**
     * A null preference yields a plain OkHttpClient and leaves mPreference null: requests then skip
     * the connectivity check and the consumer.
     */
    private OkNetworkStrategy(final NetPreference preference) {

        if (preference == null) {
            client = new OkHttpClient();
            return;
        }

        // The context backs the persistent cookie store, the connectivity checks and the default
        // cache directory.
        if (preference.getContext() == null)
            throw new NullPointerException("context has not been set");

        /** 持久化cookie */
        PersistentCookieJar cookieJar = new PersistentCookieJar(new SetCookieCache(), new PermanentCookie(preference.getContext()));

        // The preference's timeouts become the defaults that generateClient falls back to when a
        // request leaves its own timeout at 0.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(preference.getConnectTimeout(), preference.getConnectUnit())
                .readTimeout(preference.getReadTimeout(), preference.getReadUnit())
                .writeTimeout(preference.getWriteTimeout(), preference.getWriteUnit())
                .cookieJar(cookieJar);

        /** 如果需要https证书，将证书信息配置到NetPreference就行 */
        if (preference.getSSLParams() != null)
            builder.sslSocketFactory(preference.getSSLParams().sSLSocketFactory, preference.getSSLParams().trustManager);

        /** 配置代理 */
        if (preference.getProxy() != null) {
            String proxyIP = preference.getProxy().getProxyHost();
            String proxyPort = preference.getProxy().getProxyPort();
            Proxy.Type proxyType = preference.getProxy().getProxyType();

            // Integer.parseInt throws NumberFormatException if the configured port is not a
            // decimal number.
            builder.proxy(new Proxy(proxyType, new InetSocketAddress(proxyIP, Integer.parseInt(proxyPort))));

            // Proxy credentials are installed only when a user name is set, and a password is then
            // required.
            if (preference.getProxy().getUserName() != null) {
                if (preference.getProxy().getPassword() == null)
                    throw new NullPointerException("password is null");
                final String uname = preference.getProxy().getUserName();
                final String password = preference.getProxy().getPassword();
                // OkHttp calls the proxy authenticator when the proxy answers 407; the request is
                // retried with a Basic Proxy-Authorization header built from the stored
                // credentials.
                builder.proxyAuthenticator(new Authenticator() {
                    @Override
                    public Request authenticate(Route route, Response response) throws IOException {
                        String credential = Credentials.basic(uname, password);
                        return response.request().newBuilder()
                                .header("Proxy-Authorization", credential)
                                .build();
                    }
                });
            }
        }

        if (preference.getHttpCache() != null) {
            HttpCache httpCache = preference.getHttpCache();
            // A null cache file falls back to the context's cache directory.
            File cacheFile = httpCache.getFile() == null ? preference.getContext().getCacheDir() : httpCache.getFile();
            // A size of 0 means the default of 10 * 1024 * 1024 = 10,485,760 bytes; any other
            // value is used as given.
            int cacheSize = httpCache.getCacheSize() == 0 ? 10 * 1024 * 1024 : httpCache.getCacheSize();
            builder.cache(new Cache(cacheFile, cacheSize));

        }

        // This application interceptor is added before the logger, and application interceptors
        // run in the order added, so the logger sees requests that already carry the global
        // parameters.
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {

                // Without global params the request passes through untouched.
                if (preference.getParams() == null)
                    return chain.proceed(chain.request());

                Request request = chain.request();
                // GET requests get the params in the query string. Every other method has its body
                // wrapped by AddPostParamRequestBody and is rebuilt with post(), so it leaves here
                // as POST.
                if (request.method().equals("GET")) {
                    String url = HttpUtils.appendParams(request.url().toString(), preference.getParams());
                    return chain.proceed(request.newBuilder().url(url).build());
                } else {
                    RequestBody newBody = new AddPostParamRequestBody.Builder()
                            .setRequestBody(request.body())
                            .params(preference.getParams())
                            .build();

                    return chain.proceed(request.newBuilder()
                            .post(newBody)
                            .build());
                }
            }
        });

        // A network interceptor runs only for calls that actually go to the network, not for
        // responses served from the cache.
        if (preference.getOkInterceptor() != null)
            builder.addNetworkInterceptor(preference.getOkInterceptor());

        if (preference.isShowLog()) {
            builder.addInterceptor(new LoggerInterceptor(HttpUtils.TAG, true));
        }

        client = builder.build();

        // Assigned last, so mPreference is non-null only once the client has been fully built.
        mPreference = preference;
    }

    @Override
    public void getAsyncRequest(HttpRequest request, Callback callback) {

        // The derived client differs from the shared one only in the timeouts the request sets.
        OkHttpClient client = generateClient(request, this.client.newBuilder());

        // For GET the request params go into the URL, and the global params are appended again by
        // the interceptor.
        String url = HttpUtils.appendParams(request.getUrl(), request.getParams());

        Request.Builder builder = new Request.Builder().url(url);
        builder = generateRequest(request, builder);

        asyncRequest(client, builder.build(), request.getObject(), callback);

    }

    @Override
    public void postAsyncRequest(HttpRequest request, Callback callback) {

        OkHttpClient client = generateClient(request, this.client.newBuilder());

        RequestBody postBody;
        // A non-null file list, even an empty one, gives a multipart body; otherwise the params
        // are sent as a url-encoded form.
        if (request.getFiles() != null) {
            postBody = generatePostBody(request.getParams(), request.getFiles());
            // Only the asynchronous POST reports upload progress; the synchronous variant sends
            // the body unwrapped.
            postBody = wrapRequestBody(postBody, callback);//带进度回调的
        } else {
            FormBody.Builder params = new FormBody.Builder();
            params = generatePostParams(request.getParams(), params);
            postBody = params.build();
        }

        // The URL is used as given because the params travel in the body.
        Request.Builder builder = new Request.Builder().url(request.getUrl()).post(postBody);
        builder = generateRequest(request, builder);

        asyncRequest(client, builder.build(), request.getObject(), callback);
    }

    @Override
    public NetResponse getSyncRequest(HttpRequest request) {

        OkHttpClient client = generateClient(request, this.client.newBuilder());

        String url = HttpUtils.appendParams(request.getUrl(), request.getParams());

        Request.Builder builder = new Request.Builder().url(url);
        builder = generateRequest(request, builder);

        // May return null; see syncRequest.
        return syncRequest(client, builder.build(), request.getObject());
    }

    @Override
    public NetResponse postSyncRequest(HttpRequest request) {

        OkHttpClient client = generateClient(request, this.client.newBuilder());

        RequestBody postBody;
        // Same body choice as postAsyncRequest, but without a progress wrapper since there is no
        // callback.
        if (request.getFiles() != null) {
            postBody = generatePostBody(request.getParams(), request.getFiles());
        } else {
            FormBody.Builder params = new FormBody.Builder();
            params = generatePostParams(request.getParams(), params);
            postBody = params.build();
        }

        Request.Builder builder = new Request.Builder().url(request.getUrl()).post(postBody);
        builder = generateRequest(request, builder);
        return syncRequest(client, builder.build(), request.getObject());
    }

    /**
     * Returns a NetResponse carrying the status, the full body text and the headers. It returns
     * null when offline, after the consumer has seen a CODE_NO_NETWORK response, and also when an
     * IOException occurs, so callers must handle null.
     */
    private NetResponse syncRequest(OkHttpClient client, Request request, Object object) {

        try {

            if (mPreference != null && !NetworkUtils.hasNetworkConnection(mPreference.getContext())) {

                NetResponse netResponse = new NetResponse(NetResponse.CODE_NO_NETWORK);
                netResponse.setObject(object);
                if (mPreference.getConsumer() != null)
                    mPreference.getConsumer().consume(netResponse);

                return null;
            }

            Response response = client.newCall(request).execute();

            // ResponseBody.string() reads the whole body into memory and closes it, so no separate
            // close is needed.
            NetResponse netResponse = new NetResponse(response.code(), response.body().string(), response.headers().toMultimap(), response);
            netResponse.setObject(object);
            return netResponse;

        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    private void asyncRequest(OkHttpClient client, Request req, final Object object, final Callback callback) {

        // Substituting DEFAULT_CALLBACK lets the code below call the callback without null checks.
        final Callback finalCallback;
        if (callback == null)
            finalCallback = Callback.DEFAULT_CALLBACK;
        else
            finalCallback = callback;

        // The offline path runs the consumer, onFail and onFinish on the calling thread, not
        // through MainThreadExecutor. onFinish receives a separate NetResponse with an empty
        // result, not the one passed to onFail.
        if (mPreference != null && !NetworkUtils.hasNetworkConnection(mPreference.getContext())) {

            NetResponse netResponse = new NetResponse(NetResponse.CODE_NO_NETWORK);
            netResponse.setUrl(req.url().toString());
            netResponse.setObject(object);

            if (mPreference.getConsumer() != null)
                mPreference.getConsumer().consume(netResponse);

            finalCallback.onFail(netResponse, new ConnectException("network is unavailable"));
            finalCallback.onFinish(new NetResponse(NetResponse.CODE_NO_NETWORK, ""));

            return;
        }

        // enqueue runs the call on the dispatcher's worker threads, and both callbacks below
        // execute on those threads.
        client.newCall(req).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // A cancelled call ends silently: neither onFail nor onFinish is called.
                if (call.isCanceled())
                    return;
                getResponseError(call.request().url().toString(), finalCallback, null, object, e);
            }

            @Override
            public void onResponse(Call call, final Response response) {

                try {

                    if (call.isCanceled())
                        return;

                    if (response.isSuccessful()) {

                        // Parsing runs on the worker thread; only delivery of the parsed result is
                        // posted to the main thread.
                        NetResponse netResponse = new NetResponse();
                        // A FileCallback streams the body to its file, so it is not read here.
                        if (!(finalCallback instanceof FileCallback))
                            netResponse.setResult(response.body().string());
                        netResponse.setCode(response.code());
                        netResponse.setOriginalResp(response);
                        netResponse.setHeaders(response.headers().toMultimap());
                        netResponse.setObject(object);
                        netResponse.setUrl(req.url().toString());

                        // Any IOException thrown in this block, from reading the body or from
                        // parsing, is caught below and reported through getResponseError with the
                        // response's status code.
                        Object result = finalCallback.parseContent(netResponse);

                        getResponseResult(result, netResponse, finalCallback);

                    } else {
                        // isSuccessful covers codes 200 to 299. For example, a 404 reaches onFail
                        // with code 404 and an IOException naming that code.
                        getResponseError(req.url().toString(), finalCallback, response, object, new IOException("request failed , response's code is : " + response.code()));
                    }
                } catch (final IOException e) {

                    e.printStackTrace();
                    getResponseError(req.url().toString(), finalCallback, response, object, e);

                } finally {

                    // The body is closed on every path, including the cancelled return. A
                    // FileCallback must therefore finish streaming inside parseContent, which
                    // returns before this runs.
                    if (response.body() != null) {
                        response.body().close();//需要关闭
                    }
                }
            }
        });
    }

    @Override
    public void cancelRequest(Object tag) {
        // Both waiting and in-flight calls are matched by equals on their tag, so the tag passed
        // in must be non-null. A cancelled call then skips its callbacks through the isCanceled
        // checks.
        for (Call call : client.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    @Override
    public void uploadFile(String url, File file, final Callback callback) {

        if (file == null)
            throw new NullPointerException("File is null");

        if (url == null || url.isEmpty())
            throw new NullPointerException("url is null or empty");

        // An empty HttpRequest means only the preference's headers and the shared client's
        // timeouts apply, and the tag comes from that empty request.
        HttpRequest request = HttpRequest.newBuilder().build();

        OkHttpClient client = generateClient(request, this.client.newBuilder());
        Request.Builder builder = new Request.Builder();
        builder = generateRequest(request, builder);

        // The file is sent as the raw request body, not as a multipart form. Progress is posted to
        // the main thread, where a null callback is tolerated.
        RequestBody postBody = new CountingFileRequestBody(new CountingFileRequestBody.ProgressListener() {
            @Override
            public void transferred(final float progress, final long num) {
                MainThreadExecutor.get().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null)
                            callback.uploadProgress(progress, num);

                    }
                });
            }
        }, file);

        builder.post(postBody).url(url);
        // No user object is attached, so responses from an upload carry null as their object.
        asyncRequest(client, builder.build(), null, callback);
    }

    /**
     * A timeout of 0 means "keep the shared client's value". For example, a read timeout of 30
     * with SECONDS overrides the default, while 0 leaves the preference's read timeout in place.
     */
    private OkHttpClient generateClient(HttpRequest request, OkHttpClient.Builder builder) {

        if (request.getConnectTimeout() != 0)
            builder.connectTimeout(request.getConnectTimeout(), request.getConnectUnit());

        if (request.getReadTimeout() != 0)
            builder.readTimeout(request.getReadTimeout(), request.getReadUnit());

        if (request.getWriteTimeout() != 0)
            builder.writeTimeout(request.getWriteTimeout(), request.getWriteUnit());

        return builder.build();
    }

    /**
     * Request.Builder.headers replaces all headers set so far. Per-request headers therefore
     * replace the global ones entirely rather than merging: global {A, B} with request {C} sends
     * only C.
     */
    private Request.Builder generateRequest(HttpRequest request, Request.Builder builder) {

        if (mPreference != null && mPreference.getHeaders() != null)
            builder.headers(Headers.of(mPreference.getHeaders()));

        if (request.getHeaders() != null)
            builder.headers(Headers.of(request.getHeaders()));

        // The tag set here is what cancelRequest matches on.
        builder.tag(request.getTag());

        return builder;
    }

    private FormBody.Builder generatePostParams(Map<String, String> map, FormBody.Builder builder) {

        // A null map yields an empty form body.
        if (map == null)
            return builder;
        for (String key : map.keySet())
            builder.add(key, map.get(key));
        return builder;

    }

    /**
     * Called only with a non-null file list. Each file becomes a form part under its key, using
     * its file name and a MIME type guessed from that name.
     */
    private RequestBody generatePostBody(Map<String, String> map, List<FileInput> fileInputList) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);

        if (map != null)
            for (String key : map.keySet())
                builder.addFormDataPart(key, map.get(key));

        for (int i = 0; i < fileInputList.size(); i++) {
            FileInput fileInput = fileInputList.get(i);
            RequestBody fileBody = RequestBody.create(
                    MediaType.parse(HttpUtils.guessMimeType(fileInput.getFile().getName()))
                    , fileInput.getFile());
            builder.addFormDataPart(fileInput.getKey(), fileInput.getFile().getName(), fileBody);
        }
        return builder.build();
    }

    private RequestBody wrapRequestBody(RequestBody requestBody, final Callback callback) {

        if (callback == null)
            return requestBody;

        // Progress is reported as a fraction of the total: 512 of 2048 bytes written gives 0.25.
        // The total length is passed along as the second value.
        return new CountingRequestBody(requestBody, new CountingRequestBody.Listener() {
            @Override
            public void onRequestProgress(final long bytesWritten, final long contentLength) {

                MainThreadExecutor.get().execute(new Runnable() {
                    @Override
                    public void run() {
                        callback.uploadProgress(bytesWritten * 1.0f / contentLength, contentLength);
                    }
                });
            }
        });
    }

    /**
     * 请求成功的结果要返回最终解析的结果
     */
    private void getResponseResult(final Object result,
                                   final NetResponse response,
                                   final Callback callback) {
        // The consumer, onResponse and onFinish run in that order within one main-thread task.
        if (callback == null)
            return;

        MainThreadExecutor.get().execute(new Runnable() {
            @Override
            public void run() {
                if (mPreference != null && mPreference.getConsumer() != null)
                    mPreference.getConsumer().consume(response);
                callback.onResponse(result, response);
                callback.onFinish(response);
            }
        });
    }

    /**
     * With an HTTP response, the code is its status and the exception is attached. Without one, as
     * on a transport failure, the code is CODE_TIMEOUT for a SocketTimeoutException and
     * CODE_IO_ERROR for anything else.
     */
    private void getResponseError(final String url,
                                  final Callback callback,
                                  final Response response,
                                  final Object object,
                                  final IOException e) {

        if (callback == null)
            return;

        MainThreadExecutor.get().execute(new Runnable() {
            @Override
            public void run() {
                NetResponse netResponse = new NetResponse();
                netResponse.setUrl(url);
                if (response != null) {
                    netResponse.setCode(response.code());
                    netResponse.setException(e);
                } else {
                    if (e instanceof SocketTimeoutException)
                        netResponse.setCode(NetResponse.CODE_TIMEOUT);
                    else
                        netResponse.setCode(NetResponse.CODE_IO_ERROR);
                }
                netResponse.setObject(object);
                if (mPreference != null && mPreference.getConsumer() != null)
                    mPreference.getConsumer().consume(netResponse);
                callback.onFail(netResponse, e);
                callback.onFinish(netResponse);
            }
        });
    }

    @Override
    public void clearCookie() {
        if (client != null) {
            // The cast relies on the client's cookie jar being a ClearableCookieJar, as the
            // PersistentCookieJar installed by the constructor is. Clearing it also affects every
            // derived client, since they share the jar.
            ClearableCookieJar cookieJar = (ClearableCookieJar) client.cookieJar();
            cookieJar.clear();
        }
    }
}
