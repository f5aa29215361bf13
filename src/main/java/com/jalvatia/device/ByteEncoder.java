package com.jalvatia.device;

import android.util.Base64;

/**
 * Encodes the banner slot name sent as the "n" parameter: plain URL-safe Base64 without
 * padding or line breaks, which the ad server decodes the same way.
 */
public final class ByteEncoder {
	private ByteEncoder() {
	}

	public static byte[] encode(byte[] data) {
		return Base64.encode(data, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
	}
}
