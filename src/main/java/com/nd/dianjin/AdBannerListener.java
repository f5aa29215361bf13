/*
 * Banner ad callbacks; subclasses must handle both receive results, while the screen hooks default
 * to doing nothing.
 */
package com.nd.dianjin;

public abstract class AdBannerListener {
    public abstract void onReceiveSucceed();

    public abstract void onReceiveFailed();

    public void onPresentScreen() {

    }

    public void onDismissScreen() {

    }
}
