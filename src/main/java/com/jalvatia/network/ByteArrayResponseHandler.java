/*
 * Lets an Apache HttpClient execute call return the whole response body as a byte array, handed
 * back through handleResponse as an Object because the handler type is raw.
 */
package com.jalvatia.network;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ResponseHandler;
import org.apache.http.util.EntityUtils;

class ByteArrayResponseHandler implements ResponseHandler {

	final RequestCallback callback;

	ByteArrayResponseHandler(RequestCallback callback) {
		this.callback = callback;
	}

	public byte[] readBytes(HttpResponse response) throws IOException {
		HttpEntity entity = response.getEntity();
		return EntityUtils.toByteArray(entity);
	}

	@Override
	public Object handleResponse(HttpResponse response) throws IOException {
		return readBytes(response);
	}

}
