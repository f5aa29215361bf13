/* Stand-in for the old Google AdMob SDK (com.google.ads), an ad service no registry serves: only the members the jalvatia banners call. */
package com.google.ads;

public class AdRequest {
	public enum ErrorCode {
		INVALID_REQUEST, NO_FILL, NETWORK_ERROR, INTERNAL_ERROR
	}

	public AdRequest() {
	}
}
