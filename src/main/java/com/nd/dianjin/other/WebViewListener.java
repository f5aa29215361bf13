package com.nd.dianjin.other;

/**
 * AdWebView 的页面载入结果
 */
public interface WebViewListener {

    void onPageLoaded(String url);

    void onPageFailed(int errorCode, String description);
}
