package com.jalvatia.network;

/**
 * Told the bytes of a response as ByteArrayResponseHandler reads them.
 */
interface RequestCallback {
	void onBytes(byte[] data);
}
