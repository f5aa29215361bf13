package com.nd.dianjin.other;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.nd.dianjin.AdBanner;
import com.nd.dianjin.AdBannerListener;

/**
 * 点击广告页里的链接：APK 交给 ApkDownloader 下载，其他地址用浏览器打开
 */
public class BannerWebViewClient extends AdWebViewClient {

    private final AdBanner banner;

    public BannerWebViewClient(AdBanner banner) {
        this.banner = banner;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (StorageUtils.getApkFileName(url) != null) {
            ApkDownloader.getInstance(view.getContext().getApplicationContext()).download(url);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            view.getContext().startActivity(intent);
        }
        AdBannerListener listener = AdBanner.getListener(banner);
        if (listener != null) {
            listener.onPresentScreen();
        }
        return true;
    }
}
