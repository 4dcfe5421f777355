// Stand-in for Aliyun push's BasicCustomPushNotification: the style settings of a custom push
// notification.
package com.alibaba.sdk.android.push.notification;

/**
 * Only stores the style settings; unlike Aliyun push, nothing here applies them.
 */
public class BasicCustomPushNotification {

    private int mRemindType;
    private boolean mBuildWhenAppInForeground = true;
    private boolean mServerOptionFirst;
    private int mStatusBarDrawable;

    public void setRemindType(int remindType) {
        mRemindType = remindType;
    }

    public void setBuildWhenAppInForeground(boolean buildWhenAppInForeground) {
        mBuildWhenAppInForeground = buildWhenAppInForeground;
    }

    public void setServerOptionFirst(boolean serverOptionFirst) {
        mServerOptionFirst = serverOptionFirst;
    }

    public void setStatusBarDrawable(int statusBarDrawable) {
        mStatusBarDrawable = statusBarDrawable;
    }
}
