/*
 * Answers connectivity questions from the active network that ConnectivityManager reports. Each
 * call queries the system service again, and the Wi-Fi and mobile checks both go through
 * getNetworkState.
 */
package com.teldera.network.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * description: 网络工具类
 */
public class NetworkUtils {

  private NetworkUtils() {
  }

  public static boolean hasNetworkConnection(Context context) {
    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo ni = cm.getActiveNetworkInfo();
    // A network that is still connecting counts as connected.
    return (ni != null && ni.isConnectedOrConnecting());
  }

  //WIFI\移动网络，没有网络时返回 -1
  public static int getNetworkState(Context context) {
    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
    if (activeNetInfo == null) {
      // -1 matches none of the ConnectivityManager type constants, so both type checks return
      // false when there is no network.
      return -1;
    }
    return activeNetInfo.getType();
  }

  public static boolean isConnectedWifi(Context context) {
    if (getNetworkState(context) == ConnectivityManager.TYPE_WIFI) {
      return true;
    }
    return false;
  }

  public static boolean isConnectedMobile(Context context) {
    if (getNetworkState(context) == ConnectivityManager.TYPE_MOBILE) {
      return true;
    }
    return false;
  }
}
