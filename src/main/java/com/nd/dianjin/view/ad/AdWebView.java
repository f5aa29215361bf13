package com.nd.dianjin.view.ad;

import android.content.Context;
import android.webkit.WebView;

import com.nd.dianjin.other.WebViewClient2;
import com.nd.dianjin.other.WebViewListener;

/**
 * 显示广告的 WebView
 */
public class AdWebView extends WebView {

    public AdWebView(Context context, WebViewListener listener, WebViewClient2 client) {
        super(context);
        setWebViewClient(client);
    }
}
