package com.jalvatia.monitor;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

public class NetworkUtil {
	private static final int TIMEOUT = 20000;

	public static boolean isWifiNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/** the Content-Length header, or 0 */
	public static long parseContentLength(HttpResponse response) {
		Header header = response.getFirstHeader("Content-Length");
		try {
			return header == null ? 0 : Long.parseLong(header.getValue().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** the total of "Content-Range: bytes a-b/total", or 0 */
	public static long parseContentRange(HttpResponse response) {
		Header header = response.getFirstHeader("Content-Range");
		if (header == null) {
			return 0;
		}
		String value = header.getValue();
		try {
			return Long.parseLong(value.substring(value.lastIndexOf('/') + 1).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * POSTs the body (a GET when it is null) with the given headers, asking for a gzip answer when
	 * {@code gzip}, and returns the response text, or null on failure.
	 */
	public String performRequest(String url, Map<String, String> headers, boolean gzip,
			String contentType, byte[] body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (headers != null) {
				for (Map.Entry<String, String> h : headers.entrySet()) {
					conn.setRequestProperty(h.getKey(), h.getValue());
				}
			}
			if (gzip) {
				conn.setRequestProperty("Accept-Encoding", "gzip");
			}
			if (body != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				if (contentType != null) {
					conn.setRequestProperty("Content-Type", contentType);
				}
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			if (conn.getResponseCode() / 100 != 2) {
				return null;
			}
			InputStream in = conn.getInputStream();
			if ("gzip".equals(conn.getContentEncoding())) {
				in = new GZIPInputStream(in);
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				bytes.write(buf, 0, n);
			}
			in.close();
			return new String(bytes.toByteArray(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
