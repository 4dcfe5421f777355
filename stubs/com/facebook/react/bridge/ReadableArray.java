// Stand-in for React Native's ReadableArray: a JS array, as the JS side reads what a module returns.
package com.facebook.react.bridge;

public interface ReadableArray {

    int size();

    ReadableMap getMap(int index);
}
