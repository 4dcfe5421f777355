/*
 * A plain holder with two public, mutable fields and no constructor logic, so whoever creates an
 * instance fills both.
 */
package com.teldera.network.https;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

/**
 * description: https 证书配置
 */
public class HttpsUtils {

    /**
     * 交给 OkHttpClient.Builder.sslSocketFactory 的一对参数
     */
    public static class SSLParams {
        public SSLSocketFactory sSLSocketFactory;
        public X509TrustManager trustManager;
    }
}
