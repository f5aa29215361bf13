/*
 * Gathers the SDK's version string, minimum Android API level and server base URLs as constants.
 */
package com.jalvatia.config;

public class SdkConfig {
	public static final String SDK_VERSION = "3.0.3";

	public static final int MIN_ANDROID_SDK_LEVEL = 10;

	public static final String JALVATIA_SERVER_URL = "http://atm.adserver.example/";

	public static final String PURCHASE_SERVER_URL = "http://www.adserver.example/click/";

	public static final String MoreGame_SERVER_URL = "http://mga.api.gamestore.example/mrg/";

	public static final String SWITCH_URL = "http://switching.atm.adserver.example/v1/";
	
	/**
	 * This is the only non-final field here, so it can be changed at runtime.
	 */
	public static boolean IS_TEST_DATA = false;
	
}
