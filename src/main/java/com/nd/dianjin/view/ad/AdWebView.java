package com.nd.dianjin.view.ad;

import android.content.Context;
import android.graphics.Color;
import android.webkit.WebView;

import com.nd.dianjin.other.AdWebViewClient;
import com.nd.dianjin.other.WebViewListener;

/**
 * 显示广告页的 WebView，页面载入结果交给 WebViewListener
 */
public class AdWebView extends WebView {

    private String adUrl;

    public AdWebView(Context context, WebViewListener listener, AdWebViewClient client) {
        super(context);
        setBackgroundColor(Color.TRANSPARENT);
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);
        client.setWebViewListener(listener);
        setWebViewClient(client);
    }

    public void setAdUrl(String adUrl) {
        this.adUrl = adUrl;
    }

    /**
     * 载入（刷新）广告页
     */
    public void loadAd() {
        if (adUrl != null) {
            loadUrl(adUrl);
        }
    }
}
