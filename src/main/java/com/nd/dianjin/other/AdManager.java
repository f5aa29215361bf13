package com.nd.dianjin.other;

import android.content.Context;

/**
 * 广告请求
 */
public class AdManager {

    public interface AdCallback {
    }

    public static boolean released;

    private static AdManager instance;

    public synchronized static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public void requestAd(Context context, String appKey) {
    }

    public void setAdCallback(AdCallback callback) {
    }
}
