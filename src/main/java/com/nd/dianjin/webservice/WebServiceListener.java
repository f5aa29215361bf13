package com.nd.dianjin.webservice;

/**
 * 服务器请求的回调，在主线程调用
 */
public abstract class WebServiceListener<T> {

    public abstract void onResponse(int resultCode, T result);
}
