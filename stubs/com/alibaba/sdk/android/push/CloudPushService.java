// Stand-in for Aliyun push's CloudPushService: registration gives this install a device id. The
// id is made once and kept in the app's preferences, so it stays the same for the install. No
// push channel is opened.
package com.alibaba.sdk.android.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class CloudPushService {

    private static final String PREFS_NAME = "cloud_push";
    private static final String KEY_DEVICE_ID = "device_id";

    private String mDeviceId;

    /**
     * Answers on the main thread, after the call returns, with the device id.
     */
    public void register(Context context, final CommonCallback callback) {
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String deviceId = sp.getString(KEY_DEVICE_ID, null);
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(KEY_DEVICE_ID, deviceId).apply();
        }
        mDeviceId = deviceId;

        final String response = deviceId;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(response);
            }
        });
    }

    /**
     * The id given by register, or null before it.
     */
    public String getDeviceId() {
        return mDeviceId;
    }
}
