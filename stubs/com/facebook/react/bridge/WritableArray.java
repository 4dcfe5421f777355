// Stand-in for React Native's WritableArray: a JS array built on the Java side.
package com.facebook.react.bridge;

public interface WritableArray extends ReadableArray {

    void pushMap(ReadableMap map);
}
