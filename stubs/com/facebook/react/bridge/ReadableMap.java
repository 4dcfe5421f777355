// Stand-in for React Native's ReadableMap: a JS object handed to a module. A getter throws when
// the key is missing or its value is of another type.
package com.facebook.react.bridge;

public interface ReadableMap {

    boolean hasKey(String name);

    String getString(String name);

    int getInt(String name);

    double getDouble(String name);

    boolean getBoolean(String name);

    ReadableMap getMap(String name);

    ReadableMapKeySetIterator keySetIterator();
}
