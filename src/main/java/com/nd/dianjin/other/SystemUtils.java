/*
 * Small helpers for the default display, mobile proxy detection and screen orientation.
 */
package com.nd.dianjin.other;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.view.Display;
import android.view.WindowManager;

/**
 * 点金 通告层工具类
 */
public final class SystemUtils {

  @SuppressWarnings("deprecation")
  public static final Display getDefaultDisplay2(Context context) {
    return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
  }

  public static boolean isProxyOnMobile(Context context) {
    String proxyHost = Proxy.getDefaultHost();
    int proxyPort = Proxy.getDefaultPort();
    ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo activeNetworkInfo = connMgr.getActiveNetworkInfo();
    // 没有可用网络时按类型0处理
    int type = activeNetworkInfo == null ? 0 : activeNetworkInfo.getType();
    return (type == 0) && (proxyHost != null) && (proxyPort != -1);
  }

  /**
   * 获取当前屏幕方向
   *
   * @return 方向值为0或2时返回"1"，否则返回"2"
   */
  public static String getOrientationCode(Context context) {
    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    Display defaultDisplay = wm.getDefaultDisplay();
    int rotation = defaultDisplay.getOrientation();
    // Rotation values 0 and 2 are the natural orientation and its 180-degree turn.
    if (rotation == 0 || rotation == 2) {
      return "1";
    }
    return "2";
  }
}
