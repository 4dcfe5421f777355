/*
 * Holds one set of network settings: the header and global parameter maps, connect, read and write
 * timeouts with their units, the application context, result consumer, SSL params, proxy, cache,
 * an okhttp interceptor and a log flag. Values are set on a Builder and copied into an instance by
 * build, and cloneBuilder goes the other way so a changed copy can be made from an existing
 * instance. Other fields are copied as values or references, but the two maps stay the same
 * objects across the builder, its instances and any map a caller passed in. Only the headers map
 * is sure to be non-null after build.
 */
package com.teldera.network.config;

import android.content.Context;

import com.teldera.network.cache.HttpCache;
import com.teldera.network.https.HttpsUtils;
import com.teldera.network.proxy.NetProxy;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;

public class NetPreference {

    private Map<String, String> headers;
    private long connectTimeout;
    private TimeUnit connectUnit;
    private long readTimeout;
    private TimeUnit readUnit;
    private long writeTimeout;
    private TimeUnit writeUnit;
    private Context mContext;
    private ResultConsumer mConsumer;
    private HttpsUtils.SSLParams mSSLParams;
    private NetProxy mProxy;
    private HttpCache mHttpCache;
    private Interceptor okInterceptor;
    private boolean showLog;     //输出日志
    /**
     * May be null after build when neither setParams nor addParam was called; unlike headers, it
     * gets no empty map.
     */
    private Map<String, String> params; //全局参数

    private NetPreference(Builder builder) {
        // The maps are shared with the builder and the caller. Later puts through getHeaders, as
        // HttpUtils does, change every holder. Without headers an empty map is made for those puts.
        headers = builder.headers == null ? new LinkedHashMap<String, String>() : builder.headers;
        connectTimeout = builder.connectTimeout;
        connectUnit = builder.connectUnit;
        readTimeout = builder.readTimeout;
        readUnit = builder.readUnit;
        writeTimeout = builder.writeTimeout;
        writeUnit = builder.writeUnit;
        mContext = builder.mContext;
        mConsumer = builder.mConsumer;
        mSSLParams = builder.mSSLParams;
        mProxy = builder.mProxy;
        mHttpCache = builder.mHttpCache;
        okInterceptor = builder.okInterceptor;
        showLog = builder.showLog;
        params = builder.params;
    }

    public static Builder newBuilder() {
        return new Builder();
    }


    /**
     * The new builder starts from every current value and shares this instance's header and params
     * maps, so addHeader or addParam on it also changes this preference.
     */
    public Builder cloneBuilder() {
        return new Builder(this);
    }

    /**
     * Returns the live map, which is empty when no header was added or set.
     */
    public Map<String, String> getHeaders() {
        return headers;
    }

    public long getConnectTimeout() {
        return connectTimeout;
    }

    public long getReadTimeout() {
        return readTimeout;
    }

    public long getWriteTimeout() {
        return writeTimeout;
    }

    public TimeUnit getConnectUnit() {
        return connectUnit;
    }

    public TimeUnit getReadUnit() {
        return readUnit;
    }

    public TimeUnit getWriteUnit() {
        return writeUnit;
    }

    public Context getContext() {
        return mContext;
    }

    public ResultConsumer getConsumer() {
        return mConsumer;
    }

    public HttpsUtils.SSLParams getSSLParams() {
        return mSSLParams;
    }

    public NetProxy getProxy() {
        return mProxy;
    }

    public HttpCache getHttpCache() {
        return mHttpCache;
    }

    public Interceptor getOkInterceptor() {
        return okInterceptor;
    }

    public boolean isShowLog() {
        return showLog;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public static class Builder {

        private Map<String, String> headers;
        private long connectTimeout;
        private TimeUnit connectUnit;
        private long readTimeout;
        private TimeUnit readUnit;
        private long writeTimeout;
        private TimeUnit writeUnit;
        private Context mContext;
        private ResultConsumer mConsumer;
        private HttpsUtils.SSLParams mSSLParams;
        private NetProxy mProxy;
        private HttpCache mHttpCache;
        private Interceptor okInterceptor;
        private boolean showLog;
        private Map<String, String> params;

        {
            // Runs before either constructor body, so a fresh builder starts at 15 s connect and
            // 20 s read and write timeouts; the copying constructor then overwrites them.
            connectTimeout = 15;
            connectUnit = TimeUnit.SECONDS;
            readTimeout = 20;
            readUnit = TimeUnit.SECONDS;
            writeTimeout = 20;
            writeUnit = TimeUnit.SECONDS;
        }

        private Builder() {
        }

        private Builder(NetPreference cloneInstance) {
            headers = cloneInstance.headers;
            connectTimeout = cloneInstance.connectTimeout;
            connectUnit = cloneInstance.connectUnit;
            readTimeout = cloneInstance.readTimeout;
            readUnit = cloneInstance.readUnit;
            writeTimeout = cloneInstance.writeTimeout;
            writeUnit = cloneInstance.writeUnit;
            mContext = cloneInstance.mContext;
            mConsumer = cloneInstance.mConsumer;
            mSSLParams = cloneInstance.mSSLParams;
            mProxy = cloneInstance.mProxy;
            mHttpCache = cloneInstance.mHttpCache;
            okInterceptor = cloneInstance.okInterceptor;
            showLog = cloneInstance.showLog;
            params = cloneInstance.params;
        }

        public Builder addHeader(String key, String value) {
            // The map is made on first use as a LinkedHashMap, so headers keep the order they were
            // added; a repeated key replaces the earlier value.
            if (this.headers == null) {
                headers = new LinkedHashMap<>();
            }
            this.headers.put(key, value);
            return this;
        }

        public Builder setHeaders(Map<String, String> headers) {
            // An existing map takes the new entries, with later values winning for repeated keys;
            // otherwise the caller's map itself is kept, so the caller's later changes show here.
            // A null argument throws NullPointerException from putAll when a map exists; when none
            // exists it stores null, and build then swaps in an empty map.
            if (this.headers != null) {
                this.headers.putAll(headers);
            } else {
                this.headers = headers;
            }
            return this;
        }

        public Builder setConnectTimeout(long connectTimeout, TimeUnit connectUnit) {
            // Zero keeps the current value, whether that is the default or an earlier setting. The
            // unit is stored as given even if it is null, and negative values are accepted.
            // Example: setConnectTimeout(0, MILLISECONDS) leaves 15 SECONDS.
            if (connectTimeout == 0) {
                return this;
            }
            this.connectTimeout = connectTimeout;
            this.connectUnit = connectUnit;
            return this;
        }

        public Builder setReadTimeout(long readTimeout, TimeUnit readUnit) {
            // Same rule as the connect timeout: zero leaves 20 SECONDS or the earlier value.
            if (readTimeout == 0) {
                return this;
            }
            this.readTimeout = readTimeout;
            this.readUnit = readUnit;
            return this;
        }

        public Builder setWriteTimeout(long writeTimeout, TimeUnit writeUnit) {
            // Zero again keeps the current write timeout and unit.
            if (writeTimeout == 0) {
                return this;
            }
            this.writeTimeout = writeTimeout;
            this.writeUnit = writeUnit;
            return this;
        }

        public Builder setContext(Context context) {
            if (context == null) {
                throw new NullPointerException("Context is null");
            }
            // Only the application context is kept; the context passed in is not stored itself.
            this.mContext = context.getApplicationContext();
            return this;
        }

        public Builder setResultConsumer(ResultConsumer consumer) {
            // This setter and the SSL, proxy and cache setters reject null with
            // NullPointerException, so once a value is set, the builder cannot reset it to null.
            if (consumer == null) {
                throw new NullPointerException("ResultConsumer is null");
            }
            this.mConsumer = consumer;
            return this;
        }

        public Builder setSSLParams(HttpsUtils.SSLParams SSLParams) {
            if (SSLParams == null) {
                throw new NullPointerException("SSLSocketFactory is null");
            }
            mSSLParams = SSLParams;
            return this;
        }

        public Builder setProxy(NetProxy proxy) {
            if (proxy == null) {
                throw new NullPointerException("NetProxy is null");
            }
            mProxy = proxy;
            return this;
        }

        public Builder setHttpCache(HttpCache httpCache) {
            if (httpCache == null) {
                throw new NullPointerException("HttpCache is null");
            }
            mHttpCache = httpCache;
            return this;
        }

        public Builder setOkInterceptor(Interceptor okInterceptor) {
            // Unlike the setters above, this one accepts null, which clears the interceptor.
            this.okInterceptor = okInterceptor;
            return this;
        }

        public Builder setShowLog(boolean showLog) {
            this.showLog = showLog;
            return this;
        }

        public Builder setParams(Map<String, String> params) {
            // The given map is kept by reference, not copied, and null is accepted; a later
            // addParam writes into that same map when it is non-null.
            this.params = params;
            return this;
        }

        public Builder addParam(String key, String value) {
            // Made on first use like headers, so parameters keep their insertion order.
            if (this.params == null) {
                params = new LinkedHashMap<>();
            }
            this.params.put(key, value);
            return this;
        }

        public NetPreference build() {
            // Each call returns a new instance, but every instance shares this builder's maps
            // where they exist.
            return new NetPreference(this);
        }

    }
}
