package com.nd.dianjin.other;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 把页面载入完成或失败转告 WebViewListener
 */
public class AdWebViewClient extends WebViewClient {

    private WebViewListener listener;
    private boolean failed;

    public void setWebViewListener(WebViewListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        failed = false;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        failed = true;
        if (listener != null) {
            listener.onPageFailed(errorCode, description);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (!failed && listener != null) {
            listener.onPageLoaded(url);
        }
    }
}
