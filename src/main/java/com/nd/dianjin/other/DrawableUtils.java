package com.nd.dianjin.other;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.InputStream;

public class DrawableUtils {

    /**
     * 从 assets 读取图片
     */
    public static Drawable getDrawable(Context context, String assetName) throws Exception {
        InputStream in = context.getAssets().open(assetName);
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null) {
                throw new IllegalArgumentException("not an image: " + assetName);
            }
            return new BitmapDrawable(context.getResources(), bitmap);
        } finally {
            in.close();
        }
    }
}
