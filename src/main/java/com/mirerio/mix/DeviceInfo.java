package com.mirerio.mix;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;

import java.util.Locale;
import java.util.UUID;

/**
 * 设备与应用信息,供 MixUrls 拼接请求参数
 */
final class DeviceInfo {
  private static Context context;

  static void init(Context ctx) {
    context = ctx.getApplicationContext();
  }

  static boolean isWifiConnected() {
    try {
      ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo info = cm.getActiveNetworkInfo();
      return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    } catch (Exception e) {
      return false;
    }
  }

  /**
   * 追加最近一次已知位置(&lat=..&lon=.. 与 &accuracy=..),没有定位权限或位置时什么也不追加
   */
  static void appendLocation(StringBuilder latLon, StringBuilder accuracy) {
    if (context.checkCallingOrSelfPermission("android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
      return;
    }
    try {
      LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
      for (String provider : lm.getProviders(true)) {
        Location location = lm.getLastKnownLocation(provider);
        if (location != null) {
          latLon.append("&lat=").append(location.getLatitude()).append("&lon=").append(location.getLongitude());
          accuracy.append("&accuracy=").append(location.getAccuracy());
          return;
        }
      }
    } catch (Exception e) {
      MixLog.warn("Get location error." + e.toString());
    }
  }

  static String getAppPackage() {
    return context.getPackageName();
  }

  static String getAppVersion() {
    try {
      String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
      return version == null ? "" : version;
    } catch (Exception e) {
      return "";
    }
  }

  /**
   * 本机的随机标识,首次使用时生成并保存在 mix_user_data 中
   */
  static synchronized String getUuid() {
    SharedPreferences sharedPre = context.getSharedPreferences("mix_user_data", Context.MODE_PRIVATE);
    String uuid = sharedPre.getString("uuid", null);
    if (uuid == null) {
      uuid = UUID.randomUUID().toString();
      sharedPre.edit().putString("uuid", uuid).commit();
    }
    return uuid;
  }

  private static DisplayMetrics metrics() {
    return context.getResources().getDisplayMetrics();
  }

  //屏幕宽高,单位 dp
  static int getWPoint() {
    return Math.round(metrics().widthPixels / metrics().density);
  }

  static int getHPoint() {
    return Math.round(metrics().heightPixels / metrics().density);
  }

  //屏幕宽高,单位像素
  static int getScreenWidth() {
    return metrics().widthPixels;
  }

  static int getScreenHeight() {
    return metrics().heightPixels;
  }

  static String getOsLanguage() {
    return Locale.getDefault().getLanguage();
  }
}
