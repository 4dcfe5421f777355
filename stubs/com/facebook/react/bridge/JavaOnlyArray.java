// Stand-in for React Native's array behind Arguments.createArray(), backed by a Java list.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

public class JavaOnlyArray implements WritableArray {

    private final List<ReadableMap> mItems = new ArrayList<>();

    @Override
    public int size() {
        return mItems.size();
    }

    @Override
    public ReadableMap getMap(int index) {
        return mItems.get(index);
    }

    @Override
    public void pushMap(ReadableMap map) {
        mItems.add(map);
    }
}
