package com.nd.dianjin.other;

import android.content.Context;

public class DisplayHelper {

    public DisplayHelper(Context context) {
    }
}
