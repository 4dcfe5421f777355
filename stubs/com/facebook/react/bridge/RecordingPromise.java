// Host side of the React Native Promise stand-in: keeps the first outcome a module gives, as the
// JS side would receive it. Later resolve / reject calls are ignored, like a settled JS promise.
package com.facebook.react.bridge;

public class RecordingPromise implements Promise {

    private boolean mSettled;
    private boolean mResolved;
    private Object mValue;
    private String mCode;
    private String mMessage;

    @Override
    public void resolve(Object value) {
        if (mSettled) {
            return;
        }
        mSettled = true;
        mResolved = true;
        mValue = value;
    }

    @Override
    public void reject(String code, String message) {
        if (mSettled) {
            return;
        }
        mSettled = true;
        mCode = code;
        mMessage = message;
    }

    public boolean isSettled() {
        return mSettled;
    }

    public boolean isResolved() {
        return mResolved;
    }

    public boolean isRejected() {
        return mSettled && !mResolved;
    }

    /**
     * The resolved value, or null when not resolved.
     */
    public Object getValue() {
        return mValue;
    }

    /**
     * The reject code, or null when not rejected.
     */
    public String getCode() {
        return mCode;
    }

    public String getMessage() {
        return mMessage;
    }
}
