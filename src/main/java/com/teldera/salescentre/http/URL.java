package com.teldera.salescentre.http;

import com.teldera.salescentre.SalesApplication;

/**
 * Builds API URLs: base URL + env tag + path. The base URL is the "sales.api.url" setting,
 * pointing at this machine unless set otherwise.
 */
public class URL {

    public static final String BASE_URL_SETTING = "sales.api.url";
    private static final String DEFAULT_BASE_URL = "http://127.0.0.1:8080";

    public static String getUrl(String path) {
        return System.getProperty(BASE_URL_SETTING, DEFAULT_BASE_URL)
                + SalesApplication.getInstance().getEnvTag() + path;
    }
}
