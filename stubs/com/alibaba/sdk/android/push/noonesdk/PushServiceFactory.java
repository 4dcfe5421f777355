// Stand-in for Aliyun push's PushServiceFactory: one CloudPushService for the process.
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;

import com.alibaba.sdk.android.push.CloudPushService;

public class PushServiceFactory {

    private static CloudPushService sCloudPushService;

    public static synchronized void init(Context context) {
        if (sCloudPushService == null) {
            sCloudPushService = new CloudPushService();
        }
    }

    /**
     * The service made by init, or null before it.
     */
    public static synchronized CloudPushService getCloudPushService() {
        return sCloudPushService;
    }
}
