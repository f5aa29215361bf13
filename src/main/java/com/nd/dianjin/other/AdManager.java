package com.nd.dianjin.other;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Scanner;

/**
 * 广告条的广告请求：在后台线程按应用密钥向广告服务器要一条广告（{"code":0,"adId":..,"url":广告页}），
 * 在主线程交给回调
 */
public class AdManager {

    /**
     * 在主线程交回广告请求的结果
     */
    public interface AdCallback {

        /**
         * @param adId 广告 id
         * @param url  广告页地址
         */
        void onAdReceived(String adId, String url);

        void onAdFailed();
    }

    private static final String TAG = "AdManager";

    /** 广告服务器 */
    private static final String AD_SERVER = "http://ad.offers.example/";

    /** 广告条已释放：之后到达的结果不再交给回调 */
    public static boolean released;

    private static AdManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdCallback callback;

    public synchronized static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public void setAdCallback(AdCallback callback) {
        this.callback = callback;
    }

    public void requestAd(Context context, final String appKey) {
        released = false;
        ThreadPoolManager.execute(TAG, new Runnable() {
            @Override
            public void run() {
                final JSONObject ad = fetch(appKey);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (released || callback == null) {
                            return;
                        }
                        if (ad != null && ad.optInt("code", -1) == 0) {
                            callback.onAdReceived(ad.optString("adId"), ad.optString("url"));
                        } else {
                            callback.onAdFailed();
                        }
                    }
                });
            }
        });
    }

    private static JSONObject fetch(String appKey) {
        try {
            URLConnection connection = new URL(AD_SERVER + "ad?appKey=" + URLEncoder.encode(appKey, "UTF-8")).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A");
            String body = scanner.hasNext() ? scanner.next() : "";
            scanner.close();
            return new JSONObject(body);
        } catch (Exception e) {
            Logger.warn(TAG, "requestAd failed: " + e);
            return null;
        }
    }
}
