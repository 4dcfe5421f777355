/*
 * Typed get and put wrappers are provided over the sales_preferences file through one shared
 * instance. Reads go straight to SharedPreferences with fixed defaults. All writes go through the
 * single Editor made in the constructor and are flushed with apply. Because this is the same file
 * name that SharedPreferencesUtil uses, both classes read and overwrite the same keys.
 */
package com.teldera.salescentre.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * Description ：SharedPreferences管理类
 */

public class SPUtils {
    private SharedPreferences sp = null;
    private SharedPreferences.Editor mEditor = null;

    /**
     * Built once by getInstance and then reused by every caller.
     */
    private static SPUtils instance;

    public SPUtils(Context context) {
        sp = context.getSharedPreferences("sales_preferences", Context.MODE_PRIVATE);
        mEditor = sp.edit();
    }

    /**
     * The first caller's context is the one kept, and later calls get the same object whatever
     * context they pass. The public constructor can still make separate instances.
     */
    public static SPUtils getInstance(Context context) {
        if (instance == null) {
            synchronized (SPUtils.class) {
                if (instance == null) {
                    instance = new SPUtils(context);
                }
            }
        }
        return instance;
    }

    /**
     * apply writes asynchronously and reports no result, so unlike the commit-based helpers in
     * SharedPreferencesUtil, callers get no success flag.
     */
    public void putString(String key, String value) {
        mEditor.putString(key, value).apply();
    }

    public String getString(String key) {
        return getString(key, null);
    }

    public String getString(String key, String defaultValue) {
        return sp.getString(key, defaultValue);
    }

    public void putInt(String key, int value) {
        mEditor.putInt(key, value).apply();
    }

    public int getInt(String key) {
        // Missing keys read as -1 here and in the long and float overloads, so a stored -1 looks
        // the same as an absent key unless contains is checked.
        return getInt(key, -1);
    }

    public int getInt(String key, int defaultValue) {
        return sp.getInt(key, defaultValue);
    }

    public void putLong(String key, long value) {
        mEditor.putLong(key, value).apply();
    }

    public long getLong(String key) {
        return getLong(key, -1);
    }

    public long getLong(String key, long defaultValue) {
        return sp.getLong(key, defaultValue);
    }

    public void putFloat(String key, float value) {
        mEditor.putFloat(key, value).apply();
    }

    public float getFloat(String key) {
        return getFloat(key, -1);
    }

    public float getFloat(String key, float defaultValue) {
        return sp.getFloat(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        mEditor.putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return sp.getBoolean(key, defaultValue);
    }

    public Map<String, ?> getAll() {
        return sp.getAll();
    }

    public void remove(String key) {
        mEditor.remove(key).apply();
    }

    public boolean contains(String key) {
        return sp.contains(key);
    }

    /**
     * 清除所有的 key
     */
    public void clear() {
        // Empties the whole sales_preferences file, including the account, device id and other
        // entries SharedPreferencesUtil writes there.
        mEditor.clear().apply();
    }
}
