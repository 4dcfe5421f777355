/*
 * Mutable bean for a proxy: host, port text, java.net.Proxy.Type and optional credentials. Every
 * field is set through a plain setter with no checks or defaults, so any field may still be null
 * when read.
 */
package com.teldera.network.proxy;

import java.net.Proxy;

/**
 * description: 代理配置，用户名不为空时需要密码
 */
public class NetProxy {

    private String mProxyHost;
    // 端口是数字文本
    private String mProxyPort;
    private Proxy.Type mProxyType;
    private String mUserName;
    private String mPassword;

    public String getProxyHost() {
        return mProxyHost;
    }

    public void setProxyHost(String proxyHost) {
        mProxyHost = proxyHost;
    }

    public String getProxyPort() {
        return mProxyPort;
    }

    /**
     * The port is stored exactly as given, with no parsing or range check, so non-numeric text is
     * accepted here.
     */
    public void setProxyPort(String proxyPort) {
        mProxyPort = proxyPort;
    }

    public Proxy.Type getProxyType() {
        return mProxyType;
    }

    public void setProxyType(Proxy.Type proxyType) {
        mProxyType = proxyType;
    }

    public String getUserName() {
        return mUserName;
    }

    public void setUserName(String userName) {
        mUserName = userName;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String password) {
        mPassword = password;
    }
}
