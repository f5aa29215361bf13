/*
 * Picks an HTTP proxy for an Apache HttpClient: the Android system proxy first, then the JVM's
 * http.proxyHost properties, leaving the client unchanged when neither yields a host.
 */
package com.jalvatia.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnRoutePNames;

public final class ProxyUtils {
	// The system proxy is only used on active non-wifi connections
	public static HttpHost getProxyHttpHost(Context context) {
		// A null context, no active network, a wifi network or no system proxy host all lead to a
		// null result.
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

	// An HTTP client of the SDK takes the network's proxy, else the JVM's proxy settings
	public static void setProxy(Context context, HttpClient client) {
		HttpHost proxy = getProxyHttpHost(context);
		// Example: http.proxyHost set with no http.proxyPort gives port 80, while a non-numeric
		// port makes parseInt throw NumberFormatException.
		if (proxy == null && System.getProperty("http.proxyHost") != null) {
			proxy = new HttpHost(System.getProperty("http.proxyHost"),
					Integer.parseInt(System.getProperty("http.proxyPort", "80")));
		}
		if (proxy != null) {
			client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
		}
	}
}
