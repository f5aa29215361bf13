/*
 * Builds an event ad request. The name is checked, then stored with the network state and a
 * seconds timestamp in a JSON body that getEntity sends as bytes. Both constructors validate the
 * name first and then fill displayMetrics and the JSON through initParams, so getParams can read
 * the screen density and width to pick a banner size. The query carries the flag t and the size,
 * and the base class adds the common parameters.
 */
package com.jalvatia.request;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.jalvatia.device.DeviceUtils;

import java.security.InvalidParameterException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 事件广告请求
 */
public class EventAdRequest extends BaseRequest {
    /**
     * Set to 1 by both constructors and sent as the t parameter.
     */
    private Integer  initialized       = 0;

    private JSONObject paramsJson      = null;

    private DisplayMetrics displayMetrics = null;

    private int adType = 0;

    public EventAdRequest(Context context, String name) {
        if (!isValidName(name)) {
            throw new IllegalArgumentException("name contains invalid character! "
                + "only number ,character,chinese and '_' can be used!");
        }
        this.initialized = 1;
        if(DeviceUtils.isTabletDevice(context)){
            adType = BaseRequest.TABLET_BANNER;
        }else{
            adType = BaseRequest.BANNER;
        }
        initParams(context, name);
    }

    public EventAdRequest(Context context, String name, int type) {
        if (!isValidName(name)) {
            throw new IllegalArgumentException("name contains invalid character! " +
                    "only number ,character,chinese and '_' can be used!");
        }
        this.initialized = 1;
        // Only BANNER (0) and TABLET_BANNER (1) are accepted; anything else throws before
        // initParams runs.
        if (type < 0 || type > 1)
        {
            throw new InvalidParameterException("type must be less than 2 and more than -1");
        }
        adType = type;
        initParams(context, name);
    }
    /**
     * 初始化参数
     * @param name 
     * @return void 
     */
    private void initParams(Context context, String name)
    {
        displayMetrics = context.getResources().getDisplayMetrics();
        final int isNet = DeviceUtils.isNetworkConnected(context) ? 1 : 0;
        this.paramsJson = new JSONObject();
        try
        {
            paramsJson.put("n", name);
            paramsJson.put("oo", isNet);
            // Seconds since the epoch, while the base class request time is in milliseconds.
            paramsJson.put("fr", System.currentTimeMillis()/1000);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * 判断名称是否合法
     * @param str
     * @return boolean
     */
    private boolean isValidName(String str) {
        boolean ret = true;
        if (str == null || str.length() == 0)
        {
            return false;
        } else
        {
            // Letters, digits, underscore and characters from U+4E00 to U+9FA5. matches() needs
            // the whole name to fit, so "level_1" passes and "a-b" fails.
            String regEx = "[\\w\u4E00-\u9FA5]*";
            Pattern pattern = Pattern.compile(regEx);
            Matcher matcher = pattern.matcher(str);
            ret = matcher.matches();
        }
            return ret;
    }

    @Override
    public HttpEntity getEntity() {
        if(paramsJson == null){
            return null;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(paramsJson.toString());
        // The bytes use the platform default charset.
        return new ByteArrayEntity(sb.toString().getBytes());
    }

    @Override
    public Bundle getParams() {
        Bundle bundle = new Bundle();
        bundle.putString("t", initialized.toString());
        String ss = getAdSize(adType, displayMetrics.densityDpi,displayMetrics.widthPixels);
        bundle.putString(BaseRequest.SIZE_FIELD, ss);
        return bundle;
    }

    @Override
    public String getUrl() {
        return "http://atm.adserver.example/evt/";
    }
}
