package com.mirerio.mix;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.json.JSONObject;

/**
 * 网络请求,以及每个广告位的预加载器
 */
final class AdLoader {
  //代理取自系统属性 http.proxyHost/http.proxyPort
  private static final CloseableHttpClient client = HttpClients.custom().useSystemProperties()
      .setDefaultRequestConfig(RequestConfig.custom().setConnectTimeout(15000).setSocketTimeout(20000).build())
      .build();

  private final boolean testMode;
  private final Map<String, AdPreloader> preloaders = new HashMap<String, AdPreloader>();

  AdLoader(boolean testMode) {
    this.testMode = testMode;
  }

  /**
   * 请求 url 并读完响应实体,失败时返回 null
   * @param success2xx 只接受 2xx 的响应
   */
  static HttpResponse getResponse(String url, boolean success2xx) {
    if (url == null) {
      return null;
    }
    try {
      return execute(new HttpGet(url), success2xx);
    } catch (Exception e) {
      MixLog.warn("Request failed: " + url + " " + e.toString());
      return null;
    }
  }

  /**
   * 发送统计请求,不关心结果
   */
  static void postRequest(String url) {
    if (url == null || url.length() == 0) {
      return;
    }
    try {
      execute(new HttpPost(url), false);
    } catch (Exception e) {
      MixLog.warn("Report failed: " + url + " " + e.toString());
    }
  }

  private static HttpResponse execute(HttpUriRequest request, boolean success2xx) throws Exception {
    CloseableHttpResponse response = client.execute(request);
    try {
      int status = response.getStatusLine().getStatusCode();
      if (success2xx && (status < 200 || status >= 300)) {
        MixLog.warn("HTTP " + status + ": " + request.getURI());
        return null;
      }
      if (response.getEntity() != null) {
        response.setEntity(new BufferedHttpEntity(response.getEntity()));
      }
      return response;
    } finally {
      response.close();
    }
  }

  /**
   * 取 json 中 key 的值(对象取其 JSON 文本),json 无效或没有该 key 时返回 null
   */
  static String getJsonString(String json, String key) {
    try {
      return new JSONObject(json).optString(key, null);
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * 取出该广告位的预加载器并返回它的广告,没有预加载时直接请求
   */
  AdData getAd(String tag) {
    AdPreloader preloader;
    synchronized (preloaders) {
      preloader = preloaders.remove(tag);
    }
    if (preloader == null) {
      preloader = new AdPreloader(tag, testMode);
    }
    return preloader.takePreloaded();
  }

  /**
   * 为该广告位新建一个预加载器并预加载
   */
  void preload(String tag) {
    AdPreloader preloader = new AdPreloader(tag, testMode);
    synchronized (preloaders) {
      preloaders.put(tag, preloader);
    }
    preloader.preload();
  }
}
