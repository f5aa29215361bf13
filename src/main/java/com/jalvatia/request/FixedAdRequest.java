/*
 * Builds a fixed ad request that sends an encoded fixed name and a banner size in the query and
 * has no body. The ad type comes either from the tablet check or from a caller value limited to 0
 * or 1. The display metrics read in either constructor feed getAdSize when getParams runs.
 */
package com.jalvatia.request;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.jalvatia.device.ByteEncoder;
import com.jalvatia.device.DeviceUtils;

import java.security.InvalidParameterException;

import org.apache.http.HttpEntity;

/**
 * 固定广告请求
 */
public class FixedAdRequest extends BaseRequest {
    private int adType = 0;
    private String adName = null;
    private DisplayMetrics displayMetrics = null;

    public FixedAdRequest(Context context) {
        if(DeviceUtils.isTabletDevice(context)){
            adType = BaseRequest.TABLET_BANNER;
        }else{
            adType = BaseRequest.BANNER;
        }
        // The constant text is passed through ByteEncoder.encode, and the resulting bytes become a
        // String in the default charset.
        this.adName = new String(ByteEncoder.encode("fixedAdName".getBytes()));
        displayMetrics = context.getResources().getDisplayMetrics();
    }

    public FixedAdRequest(Context context, int type) {
        // Unlike the one-argument constructor, this one does not check the device; the caller's
        // type is used as given.
        if (type < 0 || type > 1)
        {
            throw new InvalidParameterException("type must be less than 2 and more than -1");
        }
        this.adType = type;
        this.adName = new String(ByteEncoder.encode("fixedAdName".getBytes()));
        displayMetrics = context.getResources().getDisplayMetrics();
    }
    
    
    public int getAdType() {
        return adType;
    }

    @Override
    public HttpEntity getEntity() {
        return null;
    }

    @Override
    public Bundle getParams() {
        Bundle bundle = new Bundle();
        bundle.putString("n", adName);

        String ss = getAdSize(adType, displayMetrics.densityDpi, displayMetrics.widthPixels);
        bundle.putString(BaseRequest.SIZE_FIELD, ss);
        return bundle;
    }

    @Override
    public String getUrl() {
        return "http://atm.adserver.example/imp/";
    }

}
