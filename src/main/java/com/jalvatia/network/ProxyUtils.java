package com.jalvatia.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;

import org.apache.http.HttpHost;

public final class ProxyUtils {
	// The system proxy is only used on active non-wifi connections
	public static HttpHost getProxyHttpHost(Context context) {
		String proxyhost = null;
		int port = 0;
		if (null != context) {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info != null && info.getType() != ConnectivityManager.TYPE_WIFI) {
				proxyhost = Proxy.getDefaultHost();
				port = Proxy.getDefaultPort();
			}
		}
		return proxyhost == null ? null : new HttpHost(proxyhost, port);
	}
}
