package com.nd.dianjin.other;

import android.content.Context;
import android.widget.ImageView;

public class ImageLoader {

    private final Context context;
    private final String defaultAsset;

    private ImageLoader(Context context, String defaultAsset) {
        this.context = context;
        this.defaultAsset = defaultAsset;
    }

    public static ImageLoader getLoader(Context context, String defaultAsset) {
        return new ImageLoader(context, defaultAsset);
    }

    public void display(String url, ImageView view) {
    }
}
