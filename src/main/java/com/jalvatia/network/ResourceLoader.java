package com.jalvatia.network;

import android.content.Context;

import com.jalvatia.exception.PBException;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

/**
 * Makes one HTTP call for the request tasks: a GET, or a POST carrying its entity,
 * through the network's proxy, and gives the body back as UTF-8 text.
 */
public class ResourceLoader {
	private static final int TIMEOUT = 20000;
	private static ResourceLoader instance;

	private final Context context;

	private ResourceLoader(Context context) {
		this.context = context;
	}

	public static synchronized ResourceLoader getInstance(Context context) {
		if (instance == null || (instance.context == null && context != null)) {
			instance = new ResourceLoader(context == null ? null : context.getApplicationContext());
		}
		return instance;
	}

	public Object getResource(Class<?> type, String url, String method, HttpEntity body)
			throws PBException {
		DefaultHttpClient client = new DefaultHttpClient();
		client.getParams().setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, TIMEOUT);
		client.getParams().setIntParameter(CoreConnectionPNames.SO_TIMEOUT, TIMEOUT);
		ProxyUtils.setProxy(context, client);
		HttpUriRequest request;
		try {
			if ("POST".equals(method)) {
				HttpPost post = new HttpPost(url);
				if (body != null) {
					post.setEntity(body);
				}
				request = post;
			} else {
				request = new HttpGet(url);
			}
			HttpResponse response = client.execute(request);
			int status = response.getStatusLine().getStatusCode();
			if (status < 200 || status >= 300) {
				throw new PBException(status);
			}
			byte[] data = new ByteArrayResponseHandler(null).readBytes(response);
			return data == null ? null : new String(data, "UTF-8");
		} catch (IOException e) {
			throw new PBException(-500);
		} catch (IllegalArgumentException e) {
			throw new PBException(-500);
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
}
