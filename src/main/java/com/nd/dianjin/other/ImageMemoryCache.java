package com.nd.dianjin.other;

import android.graphics.Bitmap;
import android.os.Handler;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public class ImageMemoryCache {
    static final ConcurrentHashMap<String, SoftReference<Bitmap>> softCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>(
            7);

    private final HashMap<String, Bitmap> memoryCache = new LruBitmapMap(this, 7,
            0.75f, true);

    private final Handler handler = new Handler();
    private final Runnable clearTask = new ClearCacheTask(this);

    private static ImageMemoryCache instance;

    public static synchronized ImageMemoryCache getInstance() {
        if (instance == null) {
            instance = new ImageMemoryCache();
        }

        return instance;
    }

    private ImageMemoryCache() {
    }

    /**
     * 放入缓存
     *
     */
    public void putBitmap(String key, Bitmap bitmap) {
        if (bitmap != null) {
            synchronized (memoryCache) {
                memoryCache.put(key, bitmap);

            }
        }
    }

    /**
     * 从缓存中获取
     *
     * @param key
     * @return
     */
    public Bitmap getBitmap(String key) {
        Bitmap bitmap;
        // First try the hard reference cache
        synchronized (memoryCache) {
            bitmap = memoryCache.get(key);
            if (bitmap != null) {
                // Bitmap found in hard cache
                // Move element to the most recently used position, so that it is removed last
                memoryCache.remove(key);
                memoryCache.put(key, bitmap);
                return bitmap;
            }
        }

        // Then try the soft reference cache
        SoftReference<Bitmap> bitmapReference = softCache.get(key);
        if (bitmapReference != null) {
            bitmap = bitmapReference.get();
            if (bitmap != null) {
                // Bitmap found in soft cache
                return bitmap;
            } else {
                softCache.remove(key);
            }
        }

        return null;
    }

    /**
     * Schedules both caches to be cleared after 30 seconds, cancelling any clear that is still pending.
     */
    public void scheduleClear() {
        handler.removeCallbacks(clearTask);
        handler.postDelayed(clearTask, 30000);
    }

    /**
     * 清除缓存
     */
    public void clearAll() {
        synchronized (memoryCache) {
            memoryCache.clear();
        }
        softCache.clear();
    }

}
