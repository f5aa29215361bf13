/*
 * Static helpers with no shared state: a manifest check of the monitor receiver's declared name,
 * conversion of a Bundle to name-value pairs, a short code derived from three identifiers, and
 * connectivity and tablet checks, the last used by DeviceInfo.
 */
package com.jalvatia.device;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;

import com.jalvatia.monitor.ArchiveMonitorReceiver;

import java.lang.reflect.Method;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.http.message.BasicNameValuePair;

public class DeviceUtils {
	/**
	 * Stops at the first receiver whose name ends with the monitor class's simple name and throws
	 * InvalidParameterException unless that name is fully qualified; a missing package is only
	 * printed.
	 */
	public static void checkReceivers(Context context) {
		try {
			PackageInfo packInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_RECEIVERS);
			ActivityInfo[] receivers = packInfo.receivers;
			if (receivers != null) {
				for (ActivityInfo receiver : receivers) {
					if (receiver.name.endsWith(ArchiveMonitorReceiver.class.getSimpleName())) {
						if (!receiver.name.equals(ArchiveMonitorReceiver.class.getName())) {
							throw new InvalidParameterException("the name of receiver " + receiver.name +
									" in androidmanifest.xml should be "
									+ ArchiveMonitorReceiver.class.getName());
						}
						break;
					}
				}
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	public static List conver2List(Bundle bundle) {
		List ret = new ArrayList();
		Set<String> keys = bundle.keySet();
		for (String key : keys) {
			// Values are read with getString, so keys holding non-string values give null values.
			ret.add(new BasicNameValuePair(key, bundle.getString(key)));
		}
		return ret;
	}

	/**
	 * Returns "1" when imei or serial is shorter than 6 characters; otherwise builds nine
	 * characters in pattern from the three inputs and encodes them interleaved.
	 */
	public static String getVerificationCode(String imei, String serial, String mac) {
		char[] pattern = "000000k4v".toCharArray();
		char[] ret = new char[10];
		int imeiLen = imei.length();
		if (imeiLen < 6) {
			return "1";
		}
		int index = 6 - 1;
		int step = 2;
		while (index >= 0 && step >= 0) {
			// Fills pattern[0..2] from imei characters 3 to 5, each raised by one, e.g. "456"
			// becomes "567".
			pattern[0 + step] = (char) (imei.toCharArray()[index] + 1);
			--step;
			--index;
		}
		int serialLen = serial.length();
		if (serialLen < 6) {
			return "1";
		}
		index = 6 - 1;
		step = 2;
		while (index >= 0 && step >= 0) {
			// Fills pattern[3..5] the same way from serial characters 3 to 5, each raised by two.
			pattern[3 + step] = (char) (serial.toCharArray()[index] + 2);
			--step;
			--index;
		}
		int macLen = mac.length();
		// Uses the last three MAC characters raised by three; a MAC shorter than three leaves the
		// leading slots of this group unchanged.
		index = macLen - 1;
		step = 2;
		while (index >= 0 && step >= 0) {
			pattern[6 + step] = (char) (mac.toCharArray()[index] + 3);
			--step;
			--index;
		}
		// Interleaves the three groups, so ret holds p0 p3 p6 p1 p4 p7 p2 p5 p8.
		for (int i = 0; i < 3; ++i) {
			ret[i * 3] = pattern[i];
			ret[i * 3 + 1] = pattern[i + 3];
			ret[i * 3 + 2] = pattern[i + 6];
		}
		ret[9] = 0;
		String base64Src = new String(ret);
		// Encodes only the first nine characters, dropping the trailing zero, with no padding or
		// line wrap.
		base64Src = Base64.encodeToString(base64Src.getBytes(), 0, base64Src.length() - 1,
				Base64.NO_WRAP | Base64.NO_PADDING);
		Logger.i("getVerificationCode", base64Src);
		return base64Src;
	}

	public static boolean isHoneycomb() {
		final int sdkVersion = android.os.Build.VERSION.SDK_INT;
		return sdkVersion >= Build.VERSION_CODES.HONEYCOMB;
	}

	public static boolean isHoneycombTablet(Context context) {
		return isHoneycomb() && isTablet(context);
	}

	public static boolean isNetworkConnected(Context context) {
		boolean connected = false;
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo info = connectivity.getActiveNetworkInfo();
			if (info != null && info.isConnected()) {
				connected = true;
			}
		}
		return connected;
	}

	public static boolean isTablet(Context context) {
		// Compares the screenLayout size bits against LARGE, so large and xlarge screens both
		// count as tablets.
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static boolean isTabletDevice(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// test screen size, use reflection because isLayoutSizeAtLeast is
			// only available since 11
			Configuration con = context.getResources().getConfiguration();
			boolean tabletmode = false;
			try {
				Method mIsLayoutSizeAtLeast =
						con.getClass().getMethod("isLayoutSizeAtLeast", int.class);
				Boolean r = (Boolean) mIsLayoutSizeAtLeast.invoke(con, Configuration.SCREENLAYOUT_SIZE_LARGE);
				tabletmode = r;
			} catch (Exception x) {
				x.printStackTrace();
			}
			// Any reflection failure leaves the result false, and below API 11 the method returns
			// false without checking.
			return tabletmode;
		}
		return false;
	}
}
