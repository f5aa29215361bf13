package com.mirerio.mix;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 全屏展示广告页面。页面通过 mix: 链接回报:
 * mix://impression?<编码后的曝光 URL>、mix://click?<点击统计 URL>、mix://close
 */
public class MIXViewActivity extends Activity {
  static MIXViewActivity instance;
  //展示中广告的 G-ImpInfoUrl,关闭时附上展示时长
  static String currentImpInfoUrl;
  //展示中广告的广告位
  static String currentTag;
  static long impressionTime;
  private static String html;

  WebView webView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    instance = this;
    impressionTime = System.currentTimeMillis();
    webView = new WebView(this);
    webView.getSettings().setJavaScriptEnabled(true);
    webView.setWebViewClient(new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return onPageLink(url);
      }
    });
    webView.setDownloadListener(new ApkDownloadListener(this));
    setContentView(webView);
    if (html != null) {
      webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }
  }

  private static boolean onPageLink(String url) {
    if (url.startsWith("mix://impression?")) {
      new ImpressionThread(url.substring("mix://impression?".length())).start();
    } else if (url.startsWith("mix://click?")) {
      new UrlTrackingThread(url.substring("mix://click?".length())).start();
    } else if (url.startsWith("mix://close")) {
      close();
    } else {
      return false;
    }
    return true;
  }

  /**
   * 保存要展示的页面;页面已打开时直接加载
   */
  static void loadAd(String body) {
    html = body;
    if (instance != null) {
      instance.webView.loadDataWithBaseURL(null, body, "text/html", "utf-8", null);
    }
  }

  /**
   * 关闭广告并报告展示时长
   */
  static void close() {
    if (instance != null) {
      instance.finish();
    }
    MIXView.showing = false;
    new AdDurationThread(System.currentTimeMillis()).start();
  }

  @Override
  protected void onDestroy() {
    if (instance == this) {
      instance = null;
    }
    MIXView.showing = false;
    super.onDestroy();
  }
}
