// Stand-in for React Native's WritableMap: a JS object built on the Java side (by a module for
// its result, or by the host for the options it passes in).
package com.facebook.react.bridge;

public interface WritableMap extends ReadableMap {

    void putString(String key, String value);

    void putInt(String key, int value);

    void putDouble(String key, double value);

    void putBoolean(String key, boolean value);

    void putMap(String key, ReadableMap value);
}
