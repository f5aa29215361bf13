package com.mirerio.mix;

/**
 * 广告正文内容返回失败
 */
final class BodyFailReporter extends Thread {
    private final AdData ad;

    BodyFailReporter(AdPreloader adPreloader, AdData ad) {
        this.ad = ad;
    }
    //运行方法
    @Override
    public final void run() {
    	
        AdLoader.postRequest(ad.failUrl);
    }
}
