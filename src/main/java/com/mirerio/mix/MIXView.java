package com.mirerio.mix;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * MIX 广告的入口:在宿主 Activity 中创建一次,之后按广告位(tag)展示全屏广告
 */
public final class MIXView {
  static MIXView instance;
  static Activity activity;
  static volatile boolean showing = false;
  private static MIXViewListener listener;

  AdLoader adLoader;

  /**
   * @param host 宿主 Activity
   * @param spid 发布者 ID
   * @param testMode 测试模式,请求测试广告
   */
  public MIXView(Activity host, String spid, boolean testMode) {
    instance = this;
    activity = host;
    adLoader = new AdLoader(testMode);
    DeviceInfo.init(host);
    MixUrls.initSpidAndChannel(host, spid);
    AdCache.init(host, DeviceInfo.getAppPackage());
    new ActivationThread(this, MixUrls.buildActivityStatsUrl()).start();
    new AdFetchStarterThread(this).start();
    if (AdCache.checkProcessTrackDue()) {
      new BatchUrlSender(this, installedApps(), MixUrls.buildAllAppListUrl()).start();
    }
  }

  private static List<String> installedApps() {
    List<String> apps = new ArrayList<String>();
    for (PackageInfo info : activity.getPackageManager().getInstalledPackages(0)) {
      apps.add("&pkg=" + URLEncoder.encode(info.packageName));
    }
    return apps;
  }

  /**
   * 展示该广告位的广告;正在展示时忽略
   */
  public void showAd(String tag) {
    if (showing) {
      return;
    }
    showing = true;
    new AdShowThread(this, tag).start();
  }

  public static void setListener(MIXViewListener mixViewListener) {
    listener = mixViewListener;
  }

  public static MIXViewListener getListener() {
    return listener;
  }

  void startAdActivity() {
    activity.startActivity(new Intent(activity, MIXViewActivity.class));
  }
}
