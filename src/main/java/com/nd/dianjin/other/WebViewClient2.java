package com.nd.dianjin.other;

import android.webkit.WebViewClient;

public class WebViewClient2 extends WebViewClient {
}
