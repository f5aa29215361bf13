package com.mirerio.mix;

final class ContentFailReporter extends Thread {
    private final String url;

    ContentFailReporter(AdPreloader adPreloader, String failUrl) {
        this.url = failUrl;
    }

    @Override
    public final void run() {
        AdLoader.postRequest(this.url);
    }
}
