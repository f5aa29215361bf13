/*
 * Keeps the ad-removal state in the "USER" SharedPreferences: a count of activated recommended
 * apps and a noad flag. The flag is set once the count reaches a threshold read from remote
 * config, which defaults to 3. A remote switch can also force closeAd to report false.
 */
package com.norvatia.bbxbase;

import android.content.Context;
import android.content.SharedPreferences;

import com.norvatia.babaxiong.MainActivity;

public class BBXSetting {

	/**
	 * If the remote value "bbx_close_setting_noad" parses as true (case-insensitive), the method
	 * returns false whatever is stored. Otherwise it returns the stored flag, which defaults to
	 * false.
	 */
	public static boolean closeAd(Context context) {
		String closeAd = BBXConf.getValueFromMobclick(context,"bbx_close_setting_noad");
		if (closeAd != null && closeAd.length() > 0 && Boolean.parseBoolean(closeAd)) return false;
		
		SharedPreferences sp = context.getSharedPreferences("USER",Context.MODE_PRIVATE);
		return sp.getBoolean("bbx_setting_noad", false);
	}

	/**
	 * Only ever writes true. For example, with a threshold of 3 and a count of 3, the flag is set;
	 * with a count of 2, nothing is written.
	 */
	public static void update(Context context) {
		if (installSoftwareCount(context) >= needSoftwareCount(context)) {
			SharedPreferences sp = MainActivity.sharedActivity.getSharedPreferences("USER",Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean("bbx_setting_noad", true);
			editor.commit();
		}
	}
	
    /**
     * Reads the count, adds one and commits it synchronously.
     */
    public static void installSoftware(Context context) {
    	SharedPreferences sp = context.getSharedPreferences("USER",Context.MODE_PRIVATE);
    	int softwarecount = sp.getInt("bbx_setting_software_count", 0);
    	SharedPreferences.Editor editor = sp.edit();
    	editor.putInt("bbx_setting_software_count",softwarecount+1);
    	editor.commit();
    }

    public static int installSoftwareCount(Context context) {
    	SharedPreferences sp = context.getSharedPreferences("USER",Context.MODE_PRIVATE);
    	return sp.getInt("bbx_setting_software_count", 0);
    }

    /**
     * A missing or unparseable value makes parseInt throw, and a value of 0 is replaced. Both
     * cases give 3. A negative value is returned unchanged.
     */
    public static int needSoftwareCount(Context context) {
    	try {
        	int res = Integer.parseInt(BBXConf.getValueFromMobclick(context,"noad_software_count"));
        	if (res == 0) res = 3;
        	return res;
    	} catch (Exception e) {
    		return 3;
    	}
    }
}
