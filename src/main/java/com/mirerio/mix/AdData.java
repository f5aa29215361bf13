package com.mirerio.mix;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

//封装广告
final class AdData {
    protected String adId = null;
    protected String failUrl = "";
    protected String impInfoUrl = null;
    protected long updateTime;
    protected String actId = null;
    protected String body = null;
    protected String pluType = "-1";
    protected String placementId = null;
    //AdData 的构造函数,参数是广告位的ID
    protected AdData(String placementId) {
        this.placementId = placementId;
    }
    //解析响应头中的广告信息
    protected final boolean parseHeader(HttpResponse response) {
        try {
        	//广告ID
            Header adIdHeader = response.getFirstHeader("G-ObjID");
            if(adIdHeader != null) {
            	//去掉广告ID的左右空格之后的字符串即为广告ID
                this.adId = adIdHeader.getValue().trim();
            }
            //广告更新时间
            Header aduTimeHeader= response.getFirstHeader("G-UpdateTime");
            if(aduTimeHeader != null) {
                String aduTime = aduTimeHeader.getValue().trim();
                //String类型的时间,格式为yyyy-MM-dd HH:mm:ss
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                //转换成long类型的时间
                this.updateTime = df.parse(aduTime).getTime();
            }
            
            Header failUrlHeader = response.getFirstHeader("G-FailUrl");
            if(failUrlHeader != null) {
            	//失败回调的 URL
                this.failUrl = failUrlHeader.getValue().trim();
            }
            
            Header impInfoUrlHeader = response.getFirstHeader("G-ImpInfoUrl");
            if(impInfoUrlHeader != null) {
                this.impInfoUrl = impInfoUrlHeader.getValue().trim();
            }
            
            Header adActIdHeader = response.getFirstHeader("G-ActID");
            if(adActIdHeader != null) {
                this.actId = adActIdHeader.getValue().trim();
            }
            
            Header adPluTypeHeader = response.getFirstHeader("G-PluType");
            if(adPluTypeHeader != null) {
                this.pluType = adPluTypeHeader.getValue().trim();
            } else {
                this.pluType = "-1";
            }
            
            Header adPluStyleHeader = response.getFirstHeader("G-PluStyle");
            if(adPluStyleHeader != null) {
                //读取宽高,结果未被使用
                AdLoader.getJsonString(adPluStyleHeader.getValue().trim(), "width");
                AdLoader.getJsonString(adPluStyleHeader.getValue().trim(), "height");
            }
            MixLog.info("Parse header response successfully.");
            return true;
        } catch (Exception e) {
            MixLog.warn("An error occured while parsing header response.",e.toString());
        }
        return false;
    }
    
    //具体广告信息的接受
    protected final boolean parseBody(HttpResponse response) {
        boolean bodyParsedResult = false;
        try {
        	//封装响应的实体为String
            String bodyJsonParam = EntityUtils.toString(response.getEntity(), "UTF-8");
            if(bodyJsonParam != null && !bodyJsonParam.equals("")) {

                String html = AdLoader.getJsonString(bodyJsonParam, "html");
                
                String imgs = AdLoader.getJsonString(bodyJsonParam, "imgs");
                HttpResponse pluginImgResp = AdLoader.getResponse(AdLoader.getJsonString(imgs, "plugin_img"), true);
                
                if(pluginImgResp != null) {
                    String pluginImg = EntityUtils.toString(pluginImgResp.getEntity(), "UTF-8");
                    HttpResponse materialImgResp = AdLoader.getResponse(AdLoader.getJsonString(imgs, "material_img"), true);
                    
                    if(materialImgResp != null) {
                        String materialImg = EntityUtils.toString(materialImgResp.getEntity(), "UTF-8");                     
                        HttpResponse closeImgResp = AdLoader.getResponse(AdLoader.getJsonString(imgs, "close_img"), true);
                        
                        
                        if(closeImgResp != null) {
                            String closeImg = EntityUtils.toString(closeImgResp.getEntity(), "UTF-8");
                            
                            StringBuilder sbuilder = new StringBuilder(html);
                            int start = sbuilder.indexOf("[[[plugin_img]]]");
                            int end = start + "[[[plugin_img]]]".length();
                            sbuilder.replace(start, end, pluginImg);
                            
                             start = sbuilder.indexOf("[[[material_img]]]");
                             end = start + "[[[material_img]]]".length();
                            sbuilder.replace(start, end, materialImg);
                                                        
                             start = sbuilder.indexOf("[[[close_img]]]");
                             end = start + "[[[close_img]]]".length();
                            sbuilder.replace(start, end, closeImg);
                                                     
                            body= sbuilder.toString();
                            bodyParsedResult = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            MixLog.warn("An error occured while parsing body response.", e.toString());
        }
        return bodyParsedResult;
    }
    
    
}
