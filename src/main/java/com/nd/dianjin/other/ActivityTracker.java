package com.nd.dianjin.other;

import android.app.Activity;

public class ActivityTracker {

    public static void onPause(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }
}
