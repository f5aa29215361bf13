package com.mirerio.mix;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

//广告预加载
final class AdPreloader {
    private String placementId = null;
    private boolean testMode;
   
    private boolean loading = false;
    private String preloadAdId = null;
    private String preloadActId = null;
    private boolean preloaded = false;
    private boolean hasError;
    
    protected AdPreloader(String placementId, boolean testMode) {
        this.placementId = placementId;
        this.testMode = testMode;
    }
    
    private AdData requestAd() {
        HttpResponse adResponse = AdLoader.getResponse(MixUrls.buildAdUrl(testMode,this.placementId), true);
        if(adResponse == null){
        	//广告请求没有相应，可能是网路连接不可用
            MixLog.error("Couldn't get ad..Maybe the connection is unavailable. @" + placementId);
            return null;
        }
        
        AdData ad = new AdData(placementId);
        //获取广告类型
        String adPluType = "-1";
        Header adPluTypeHeader = adResponse.getFirstHeader("G-PluType");
        if(adPluTypeHeader != null){
        	//去掉左右空格后作为广告类型
           adPluType = adPluTypeHeader.getValue().trim();
        }
        
        
        if(!adPluType.equals("-1")) {
        	//广告类型有效
        	
            Header adFailReportUrlHeader = adResponse.getFirstHeader("G-FailUrl");
            if(adFailReportUrlHeader != null) {
            	//内容获取失败时的回调地址
                ad.failUrl = adFailReportUrlHeader.getValue().trim();
            }
            Header impInfoUrlHeader=adResponse.getFirstHeader("G-ImpInfoUrl");
            if(impInfoUrlHeader!=null){
            	ad.impInfoUrl=impInfoUrlHeader.getValue().trim();
            }
            HttpEntity adHtmlEntity = adResponse.getEntity();
            String adHtml = null;
            try {
                adHtml = EntityUtils.toString(adHtmlEntity, "UTF-8");
            } catch(Exception e) {
                //获取广告内容失败
                MixLog.warn("Get ad content error while requesting ad. @" + placementId + e.toString());
            }
            
            if(adHtml == null){
               //发起失败回调请求
               if(ad.failUrl != null) {
                   new ContentFailReporter(this, ad.failUrl).start();
               }
               return null;
            }
            ad.body = adHtml;
        } else {
            if(MIXView.getListener() != null) {
                MIXView.getListener().mixViewNoAdWillPresent(placementId);
            }
            //广告类型无效,通知并退出
            MixLog.warn("No material received (request directly). @" + placementId);
            return null;
        }
        return ad;
    }

    protected final boolean isPreloaded(){
        return preloaded;
    }
    /**
     * 广告预加载
     */
    protected final void preload() {
    	//没有正在进行的加载
        if(!loading) {
        	//指示最近一个加载广告的任务失败
            this.hasError = false;
            //加载广告,下面就通过HTTP进行广告的加载
            loading = true;

            if(testMode){
         	   //测试模式
            	MixLog.warn("Test Mode ->ON");
            }
            
            //封装成广告
            AdData ad = new AdData(placementId);
            
            //是否需要获取广告正文
            boolean needGetBody = true; 
            //获取广告头
            String adUrl=MixUrls.buildOpenAdUrlWithOptions(testMode, true, placementId, null);
            HttpResponse response = AdLoader.getResponse(adUrl, true);
            
            if(response == null){
            	//广告头获取失败
                MixLog.warn("Couldn't get ad header,due to network problem. @" + placementId);
                this.hasError = true;
            } else {
                MixLog.info("Get ad header successfully. @" + placementId);
                //解析广告Header是否能成功
                boolean parseHeaderResult = ad.parseHeader(response);
                String adPluType = ad.pluType;
                
                if(adPluType.equals("-1")) {
                	//没有收到广告素材
                    MixLog.warn("No material received. @" + placementId);
                    
                    if((MIXView.instance != null) && (MIXView.getListener() != null)) {
                        MIXView.getListener().mixViewNoAdWillPresent(placementId);
                    }
                    this.hasError = true;
                } else if(!parseHeaderResult) {
                	//广告信息解析失败
                    MixLog.warn("Ad Header parse failed. @" + placementId);
                    this.hasError = true;
                } else {
                    this.preloadAdId = ad.adId;
                    this.preloadActId = ad.actId;
                    boolean stored = AdCache.isCached(ad);
                    if(stored)  {
                        needGetBody = false;
                    }
                    this.hasError = false;
                }
            }
            
            if(!hasError) {
                if(needGetBody){
                    HttpResponse bodyResponse = AdLoader.getResponse(MixUrls.buildOpenAdUrlWithOptions(testMode, false, placementId, ad), true);
                    boolean parseBodyResult = false;
                    
                    if(bodyResponse == null) {
                    	//网络连接出现问题
                        MixLog.warn("Couldn't get ad body, due to network problem. @" + placementId);
                        this.hasError = true;
                    } else {
                        MixLog.info("Get ad body successfully. @" + placementId);
                        parseBodyResult = ad.parseBody(bodyResponse);
                        if(ad.body != null && parseBodyResult) {
                            AdCache.storeAd(ad);
                        } else {
                            MixLog.error("An error occured while parsing body response. @" + placementId);
                            new BodyFailReporter(this, ad).start();
                            this.hasError = true;
                        }
                    }
                } else {
                    if(AdCache.loadStoredBody(ad) == null) {
                        this.hasError = true;
                    }
                }
            }
            
            if(!hasError) {
                preloaded = true;
                if(MIXView.getListener() != null){
                    MIXView.getListener().mixViewPreloadSucceed(placementId);
                }
                MixLog.info("Preload successful."  + "adId:" +  ad.adId + " @" + ad.placementId);
            }
            loading = false;
        }
    }
    
    /**
     * Returns the preloaded ad if it is still valid, otherwise requests an ad directly
     * when the pre-load process hasn't finished.
     * @return the ad to show, or null if none is available.
     */
    protected final AdData takePreloaded() {
        if(preloaded && preloadAdId != null && preloadActId != null) {
            AdData ad = new AdData(placementId);
            ad.adId = preloadAdId;
            ad.actId = preloadActId;
            HttpResponse response = AdLoader.getResponse(MixUrls.buildOpenAdUrl(testMode, placementId, ad), true);
            if(response == null) {
                MixLog.warn("Check preload failded..Maybe the connection is unavailable . adId:" + ad.adId + "@" + ad.placementId);
                return null;
            }
            
            ad.parseHeader(response);
            String adPluType = ad.pluType;
            
            if(adPluType.equals("-1")){
                MixLog.warn("The ad has already reached the limit. adId:" + ad.adId + "@" + ad.placementId);
                if(ad.failUrl != null) {
                    new LimitFailReporter(this, ad.failUrl).start();
                }
                return null;
            }else{
                ad.body = AdCache.loadStoredBody(ad);
                if(ad.body == null){
                    MixLog.warn("Cache folder has been changed. adId:" +  ad.adId + "@" + ad.placementId);
                    return null;
                }
                MixLog.info("A preloaded ad will be showed .ID : " + ad.adId);
                return ad;
            }
        }
        MixLog.info("Pre-load  process doesn't finish.So request directly.");
        return requestAd();
    }    
}
