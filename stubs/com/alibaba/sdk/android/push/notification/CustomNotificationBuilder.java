// Stand-in for Aliyun push's CustomNotificationBuilder: keeps the custom notification styles by
// the notification id pushes refer to.
package com.alibaba.sdk.android.push.notification;

import android.util.SparseArray;

public class CustomNotificationBuilder {

    private static CustomNotificationBuilder sInstance;

    private final SparseArray<BasicCustomPushNotification> mNotifications = new SparseArray<>();

    public static synchronized CustomNotificationBuilder getInstance() {
        if (sInstance == null) {
            sInstance = new CustomNotificationBuilder();
        }
        return sInstance;
    }

    public synchronized boolean setCustomNotification(int id, BasicCustomPushNotification notification) {
        mNotifications.put(id, notification);
        return true;
    }
}
