package com.mirerio.mix;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;

/**
 * 取得本应用要预加载的广告位(get_win_pm.php 返回广告位的 JSON 数组),逐个预加载
 */
final class PreloadThread extends Thread {
  private final AdLoader adLoader;

  PreloadThread(AdLoader adLoader) {
    this.adLoader = adLoader;
  }

  public final void run() {
    HttpResponse response = AdLoader.getResponse(MixUrls.buildWinPmUrl(), true);
    if (response == null) {
      MixLog.warn("Couldn't get the placement list.");
      return;
    }
    try {
      JSONArray tags = new JSONArray(EntityUtils.toString(response.getEntity(), "UTF-8"));
      for (int i = 0; i < tags.length(); i++) {
        adLoader.preload(tags.getString(i));
      }
    } catch (Exception e) {
      MixLog.warn("Parse the placement list error." + e.toString());
    }
  }
}
