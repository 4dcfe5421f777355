// Stand-in for Bugly's CrashReport: keeps the app id it is set up with and logs the exceptions
// the app reports. Nothing is sent anywhere.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {

    private static final String TAG = "CrashReport";

    private static String sAppId;

    public static void initCrashReport(Context context, String appId, boolean isDebug) {
        sAppId = appId;
    }

    public static void postCatchedException(Throwable throwable) {
        Log.e(TAG, "caught exception, app id " + sAppId, throwable);
    }
}
