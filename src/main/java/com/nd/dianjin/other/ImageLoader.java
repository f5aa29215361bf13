package com.nd.dianjin.other;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图标加载：先显示默认图，再依次查内存缓存、文件缓存和网络；图片只设到仍在显示这个地址的视图上（列表行会复用）
 */
public class ImageLoader {

    private static ImageFileCache fileCache;
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private final Context context;
    private final String defaultAsset;

    private ImageLoader(Context context, String defaultAsset) {
        this.context = context.getApplicationContext();
        this.defaultAsset = defaultAsset;
    }

    public static ImageLoader getLoader(Context context, String defaultAsset) {
        return new ImageLoader(context, defaultAsset);
    }

    public void display(final String url, final ImageView view) {
        view.setTag(url);
        Bitmap cached = TextUtils.isEmpty(url) ? null : ImageMemoryCache.getInstance().getBitmap(url);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        view.setImageDrawable(ResourceHelper.loadDrawable(context, defaultAsset));
        if (TextUtils.isEmpty(url)) {
            return;
        }
        ThreadPoolManager.execute("image", new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(url);
                if (bitmap == null) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        ImageMemoryCache.getInstance().putBitmap(url, bitmap);
                        if (url.equals(view.getTag())) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    private Bitmap load(String url) {
        synchronized (ImageLoader.class) {
            if (fileCache == null) {
                fileCache = new ImageFileCache(context);
            }
        }
        Bitmap bitmap = fileCache.getBitmap(url);
        if (bitmap != null) {
            return bitmap;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            InputStream in = connection.getInputStream();
            try {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
                connection.disconnect();
            }
            fileCache.putBitmap(bitmap, url);
        } catch (Exception e) {
            Logger.warn("ImageLoader", "load " + url + ": " + e);
        }
        return bitmap;
    }
}
