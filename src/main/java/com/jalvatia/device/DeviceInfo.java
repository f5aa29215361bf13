/*
 * Collects device and environment properties into a process-wide singleton. init builds it once
 * from a Context, and getInstance returns it, or null until init has run. Most getters return
 * values captured at construction: phone id, screen size, OS, model, MAC, operator, locale, a
 * derived check id, density, network type and tablet flag. getGPS and getOrientation read live
 * state on each call, while getUid computes its value on first call and caches it. Reads that need
 * a permission check it first and fall back to an empty or placeholder value when it is missing.
 */
package com.jalvatia.device;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.util.Locale;

public class DeviceInfo {
	/**
	 * Placeholder phone id returned by readDeviceId when no id is available; getUid also treats it
	 * as a missing id.
	 */
	public final static String UNIQID_FOR_PAD = "000000000000000";

	/**
	 * Stays null until init is called; once set, later init calls leave it unchanged.
	 */
	private static DeviceInfo instance = null;

	private boolean isPad;
	/**
	 * Filled on the first getUid call and returned as is afterwards.
	 */
	private String uid = null;
	private String uniqId;
	private String screen;
	private String os;
	private String osVersion;
	private String model;
	private String mac;
	private String operator;
	private String country;
	private String language;
	private String chkId;
	private Context context;
	private float density;
	private int networkType;

	/**
	 * The context field must be assigned first, because readMac, readDeviceId and readOperator use
	 * it, and so does getCKId through its readMac fallback.
	 */
	private DeviceInfo(Context context) {
		this.context = context;
		uniqId = readDeviceId();
		screen = screenSize(this.context);
		os = "Android";
		osVersion = Build.VERSION.RELEASE;
		model = Build.MODEL;
		mac = readMac();
		operator = readOperator();
		country = readCountry();
		language = readLanguage();
		chkId = getCKId(context);
		density = readDensity(context);
		networkType =  readNetworkType(context);
		isPad = DeviceUtils.isTabletDevice(context);
	}

	private String readMac() {
		String ret = "";
		if (context.checkCallingOrSelfPermission("android.permission.ACCESS_WIFI_STATE") == PackageManager.PERMISSION_GRANTED) {
			ret = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
		}
		// Colons are stripped, so aa:bb:cc:dd:ee:ff becomes aabbccddeeff; a null address becomes
		// an empty string.
		return ret == null ? "" : ret.replaceAll(":", "");
	}

	private static String screenSize(Context context) {
		Configuration conf = context.getResources().getConfiguration();
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// The order is swapped in landscape so the value stays in portrait order, for example
		// metrics of 1920x1080 in landscape still give "1080,1920".
		return conf.orientation == Configuration.ORIENTATION_LANDSCAPE ? Integer.toString(metrics.heightPixels) + ","
		+ Integer.toString(metrics.widthPixels) : Integer.toString(metrics.widthPixels) + "," +
		Integer.toString(metrics.heightPixels);
	}

	/**
	 * Returns the lowercase hex digest, or null if hashing throws.
	 */
	private String sha1(String src) {
		String rst = null;
		try {
			MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
			sha1.update(src.getBytes("UTF-8"), 0, src.length());
			rst = toHex(sha1.digest());
		} catch (Exception e) {
			Logger.i("Environment", "Error generating generating SHA-1: " + e);
		}
		return rst;
	}

	private String toHex(byte[] data) {
		StringBuffer hex_string = new StringBuffer();

		int half;
		int data_length = data.length;

		// Each byte yields two lowercase hex digits, high nibble first, for example 0x3f gives
		// "3f"; the do/while runs exactly twice per byte, counted by two_halfs.
		for (int k = 0; k < data_length; k++) {
			half = (data[k] >>> 4) & 0x0F;
			int two_halfs = 0;
			do {
				if ((0 <= half) && (half <= 9))
					hex_string.append((char) ('0' + half));
				else
					hex_string.append((char) ('a' + (half - 10)));

				half = data[k] & 0x0F;
			} while (two_halfs++ < 1);
		}

		return (hex_string.toString());
	}
	private static float readDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;

	}

	private String readDeviceId() {
		String devId = null;
		if (context.checkCallingOrSelfPermission("android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED)
			devId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();

		// Falls back to the placeholder when the permission is missing or the manager returns
		// null.
		return devId == null ? UNIQID_FOR_PAD : devId;
	}

	private static int readOrientation(Context context) {
		Configuration conf = context.getResources().getConfiguration();
		// Gives 3 for landscape, 1 for portrait and 0 otherwise.
		int orentation = conf.orientation == Configuration.ORIENTATION_LANDSCAPE ? 3 : 0;
		if (orentation != 3)
			orentation = conf.orientation == Configuration.ORIENTATION_PORTRAIT ? 1 : 0;
		return orentation;
	}

	private String readOperator() {
		String operator = "";
		if (context.checkCallingOrSelfPermission("android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED)
			operator = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperator();

		return operator == null ? "" : operator;
	}

	private int readNetworkType(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info != null) {
			if (info.getType() ==  ConnectivityManager.TYPE_WIFI) {
				// The codes are 1 for wifi, 2 for mobile types or WiMAX, 3 for any other active
				// type with a default proxy set, and 4 for no active network or anything else.
				return 1; // wifi
			}
			if (info.getType() == ConnectivityManager.TYPE_MOBILE
					|| info.getType() == ConnectivityManager.TYPE_MOBILE_DUN
					|| info.getType() == ConnectivityManager.TYPE_MOBILE_HIPRI
					|| info.getType() == ConnectivityManager.TYPE_MOBILE_MMS
					|| info.getType() == ConnectivityManager.TYPE_MOBILE_SUPL
					|| info.getType() == ConnectivityManager.TYPE_WIMAX) {
				return 2;// net
			}
			String proxyHost = Proxy.getDefaultHost();
			int proxyPort = Proxy.getDefaultPort();
			if (!TextUtils.isEmpty(proxyHost) && proxyPort != 0) {
				return 3;// proxy
			}
		}
		return 4; // no network or other type
	}

	private String readCountry() {
		return Locale.getDefault().getCountry();
	}

	private String randomId() {
		StringBuilder sourceString = new StringBuilder();
		String chars = "1234567890abcdefghijklmnopqrstuv";
		for (int i = 0; i < 20; ++i)
		{
			// Math.random()*100 gives 0 to 99, and the modulo 32 maps that onto every index of
			// chars; the 20 picked characters are then hashed into 40 hex digits.
			int rand = (int) (Math.random() * 100) % chars.length();
			sourceString.append(chars.charAt(rand));
		}
		return sha1(sourceString.toString());
	}

	private String readLanguage() {
		return Locale.getDefault().getLanguage();
	}

	/**
	 * Unlike readDeviceId, this returns an empty string when the permission is missing and null
	 * when the telephony service is unavailable.
	 */
	public static String getDeviceId(Context context) {
		String imei = "";
		if (context.checkCallingOrSelfPermission("android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED) {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm == null) {
				Logger.i("Environment", "get TELEPHONY_SERVICE failed.");
				imei = null;
			} else {
				imei = tm.getDeviceId();
			}
		}
		return imei;
	}

	public static final DeviceInfo getInstance() {
		return instance;
	}

	public static final void init(Context context) {
		if (instance == null) {
			instance = new DeviceInfo(context);
		}
	}

	public boolean IsPad() {
		return isPad;
	}

	public String getAndroidID(Context context) {
		String androidId = null;
		try {
			// If the Secure key read throws, the System key is tried; if both throw, null is
			// returned, otherwise the id is returned as a SHA-1 hex string.
			androidId = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			Logger.i("Environment", "Settings.Secure.ANDROID_ID: " + androidId);
		} catch (Exception e) {
			try {
				androidId = Settings.System.getString(context.getContentResolver(), Settings.System.ANDROID_ID);
				Logger.i("Environment", "Settings.System.ANDROID_ID: " + androidId);
			} catch (Exception e1) {
				Logger.i("Environment", "Error generating ODIN-1: " + e1);
				return null;
			}
		}
		return sha1(androidId);
	}

	/**
	 * Each fallback is tried only when the previous result is null or empty: hashed Android ID,
	 * then the raw phone device id, then the colon-stripped MAC, then the hash of a random string.
	 * The form of the result therefore depends on which source succeeded.
	 */
	public String getCKId(Context context) {
		String ckID = getAndroidID(context);
		if (TextUtils.isEmpty(ckID)) {
			ckID = getDeviceId(context);
			if (TextUtils.isEmpty(ckID)) {
				ckID = readMac();
				if (TextUtils.isEmpty(ckID)) {
					ckID = randomId();
				}
			}
		}
		return ckID;
	}

	public String getChkID() {
		return chkId;
	}

	public String getCountry() {
		return country;
	}

	public float getDensity() {
		return density;
	}

	public String getGPS() {
		String ret = "";
		if (context.checkCallingOrSelfPermission("android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
			LocationManager mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			Location loc = mLocationManager.getLastKnownLocation("gps");
			Location networkloc = mLocationManager.getLastKnownLocation("network");
			// Prefers the last GPS fix over the network fix and formats the result as
			// longitude,latitude with three decimals, e.g. 12.3456, 45.6789 gives "12.346,45.679".
			// Values between -1 and 1 print without a leading zero, e.g. ".500".
			if (loc != null || networkloc != null) {
				DecimalFormat df = new DecimalFormat("####.000");
				if (loc == null)
					return df.format(networkloc.getLongitude()) + "," + df.format(networkloc.getLatitude());
				return df.format(loc.getLongitude()) + "," + df.format(loc.getLatitude());
			}
		}

		return ret;
	}

	public String getLanuage() {
		return language;
	}

	public String getMac() {
		return mac;
	}

	public String getModel() {
		return model;
	}

	/**
	 * Returns the readNetworkType code as captured at construction, not the current state.
	 */
	public String getNetworkType() {
		return String.valueOf(networkType);
	}

	public String getOS() {
		return os;
	}

	public String getOSV() {
		return osVersion;
	}

	public String getOperator() {
		return operator;
	}

	public int getOrientation() {
		return readOrientation(context);
	}

	public String getScreen() {
		return screen;
	}

	/**
	 * Tries the telephony device id, then Build.SERIAL on SDK 9 and later, then a random string
	 * starting with "EMULATOR". Null, empty, the placeholder, "0" and, for the serial, "unknown"
	 * all count as missing. Any exception falls back to chkId, and the result is cached in uid.
	 */
	public String getUid() {
		if (uid != null) {
			return uid;
		} else {
			try {
				boolean needSearch = false;
				TelephonyManager teleManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				if (teleManager != null) {
					uid = teleManager.getDeviceId();
				}

				if (uid == null) {
					needSearch = true;
				} else if (uid.length() == 0 ||
						uid.equals(UNIQID_FOR_PAD) || uid.equals("0")) {
					needSearch = true;
				} else {
					uid = uid.toLowerCase();
				}

				if (needSearch && Integer.parseInt(android.os.Build.VERSION.SDK) >= 9) {
					uid = Build.SERIAL;

					if (uid == null) {
						needSearch = true;
					} else if (uid.length() == 0 ||
							uid.equals(UNIQID_FOR_PAD) || uid.equals("0") || uid.equals("unknown")) {
						needSearch = true;
					} else {
						uid = uid.toLowerCase();
						needSearch = false;
					}
				}

				if (needSearch) {
					StringBuffer sourceString = new StringBuffer();
					sourceString.append("EMULATOR");
					String chars = "1234567890abcdefghijklmnopqrstuvw";
					for (int i = 0; i < 32; ++i) {
						// The index falls in 0 to 29, so only the first 30 characters of chars are
						// picked.
						int rand = (int) (Math.random() * 100) % 30;
						sourceString.append(chars.charAt(rand));
					}
					// Lowercasing turns the prefix into "emulator", giving 40 characters in all.
					uid = sourceString.toString().toLowerCase();
				}

			} catch (Exception e) {
				uid = chkId;
			}
		}
		return uid;
	}

	public String getUniqid() {
		return uniqId;
	}
}
