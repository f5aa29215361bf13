package com.mirerio.mix;

final class LimitFailReporter extends Thread {
    private final String url;

    LimitFailReporter(AdPreloader adPreloader, String failUrl) {
        this.url = failUrl;
    }

    @Override
    public final void run() {
        AdLoader.postRequest(this.url);
    }
}
