package com.nd.dianjin.other;

import android.content.Context;
import android.text.format.Formatter;

public class DensityUtil {

    public static int dipToPx(Context context, float dip) {
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int toPixels(Context context, float dip) {
        return dipToPx(context, dip);
    }

    public static String formatSize(Context context, long bytes) {
        return Formatter.formatFileSize(context, bytes);
    }
}
