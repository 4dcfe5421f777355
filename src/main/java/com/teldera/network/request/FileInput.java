/*
 * Immutable pair of a form field name and the file sent under it, stored exactly as given.
 */
package com.teldera.network.request;

import java.io.File;

/**
 * 上传的文件及其表单字段名
 */
public class FileInput {

    private String mKey;
    private File mFile;

    public FileInput(String key, File file) {
        mKey = key;
        mFile = file;
    }

    public String getKey() {
        return mKey;
    }

    public File getFile() {
        return mFile;
    }
}
