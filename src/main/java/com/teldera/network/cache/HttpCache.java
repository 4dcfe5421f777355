package com.teldera.network.cache;

import java.io.File;

/**
 * description: OkHttp 响应缓存的配置
 */
public class HttpCache {

    // null 表示使用 context 的缓存目录
    private File mFile;
    // 0 表示默认的 10 MiB
    private int mCacheSize;

    public HttpCache(File file, int cacheSize) {
        mFile = file;
        mCacheSize = cacheSize;
    }

    public File getFile() {
        return mFile;
    }

    public int getCacheSize() {
        return mCacheSize;
    }
}
