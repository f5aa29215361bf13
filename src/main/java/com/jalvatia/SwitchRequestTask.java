/*
 * Fetches the server's switch configuration on the SDK's thread pool and copies its values into
 * JalvaTia and the persistent ConfigStore. A loader failure is only printed. The parsed JSON is
 * then read in three sections, each in its own try block, so a missing section skips only its own
 * values. The UpdateListener is told only when some response text arrived.
 */
package com.jalvatia;

import android.content.Context;
import android.text.TextUtils;

import com.jalvatia.network.ResourceLoader;
import com.jalvatia.device.ConfigStore;
import com.jalvatia.device.Logger;
import com.jalvatia.exception.PBException;
import com.jalvatia.listener.UpdateListener;

import org.json.JSONException;
import org.json.JSONObject;

class SwitchRequestTask implements Runnable {

	final JalvaTia jalvaTia;
	private final String url;
	/**
	 * Context used to open the ConfigStore that keeps the "switch" flag.
	 */
	private final Context context;
	private final UpdateListener listener;
	
	SwitchRequestTask(JalvaTia jalvaTia, String url, Context context, UpdateListener listener) {
		this.jalvaTia = jalvaTia;
		this.url = url;
		this.context = context;
		this.listener = listener;
	}
	
	@Override
	public void run() {
		String response = null;
        // If loading fails, response stays null, so nothing is updated and the listener is not
        // called.
        try {
            response = (String) ResourceLoader.getInstance(jalvaTia.activity).getResource(
            		String.class, url, "GET",null);
        } catch (PBException e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(response)) {
        	Logger.d("Jalvatia", response);
            JSONObject jsonResult = null;
            // A missing "JalvaTia" section throws after jsonResult is already set, so the later
            // sections still run; text that is not JSON at all leaves jsonResult null and skips
            // them.
            try {
                jsonResult = new JSONObject(response);
                JSONObject config =
                        jsonResult.getJSONObject("JalvaTia");
                jalvaTia.impressInterval =
                        config.optInt("Impress-Interval", JalvaTia.DEFAULT_REQUEST_INTERVAL);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            
            try {
				if (jsonResult != null) {
					JSONObject otherSdks = jsonResult.getJSONObject("other-sdks");
					// Falls back to 0 when the "other-sdks" section has no "scan" key.
					jalvaTia.scan = otherSdks.optInt("scan", 0);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
            
            // read new config for downloading ad
            try {
				if (jsonResult != null) {
					JSONObject scanConfig = jsonResult.getJSONObject("scan");
					// This section runs later, so when present it overrides the scan value from
					// "other-sdks"; optInt with no fallback gives 0 for a missing key.
					jalvaTia.scan = scanConfig.optInt("scan");
					// Only an "up" value of exactly 1 is stored as true; any other value stores
					// false.
					new ConfigStore(context).saveBooleanConfig("switch", scanConfig.optInt("up") == 1);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
            
            // Called even when every section failed to parse, as long as the response was not
            // empty.
            if (listener != null) {
            	listener.onUpdated();
            }
        }
	}
}
