/*
 * Single shared entry point of the ad SDK. init stores the activity, ids, version and a default
 * AppInfo; the request methods then hand tasks to a two-thread pool, and those tasks write back
 * appInfo, impressInterval and scan from pool threads. The show methods climb to the root
 * activity, create an ad view, add it as an overlay window sized by appInfo and start loading it,
 * while the close methods remove such a view from the root activity's window manager. Requests
 * need init first, because each task passes the stored activity to ResourceLoader.
 */
package com.jalvatia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.jalvatia.config.SdkConfig;
import com.jalvatia.device.DeviceInfo;
import com.jalvatia.device.DeviceUtils;
import com.jalvatia.device.ConfigStore;
import com.jalvatia.device.Logger;
import com.jalvatia.exception.PBException;
import com.jalvatia.listener.AdListener;
import com.jalvatia.listener.AdResponseListener;
import com.jalvatia.listener.StringResponseListener;
import com.jalvatia.listener.UpdateListener;
import com.jalvatia.monitor.ArchiveMonitorUtil;
import com.jalvatia.monitor.MarketDownloadManager;
import com.jalvatia.request.BaseRequest;
import com.jalvatia.request.FullScreenAdRequest;
import com.jalvatia.request.InfoRequest;
import com.jalvatia.request.RecommendedRequest;
import com.jalvatia.request.SpendVirtualGoodsRequest;
import com.jalvatia.request.VirtualGoodsRequest;
import com.jalvatia.view.FullScreenAdView;
import com.jalvatia.view.InnerAdView;
import com.jalvatia.view.RecommendedView;

import java.security.InvalidParameterException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JalvaTia {
    /**
     * Created on first getInstance call.
     */
    private static JalvaTia instance = null;
    /**
     * Fallback for impressInterval when the switch config has no "Impress-Interval" value.
     */
    public static final int DEFAULT_REQUEST_INTERVAL = 75;// default request interval
    
    private boolean serverMode = false;// the default value is false

    private String appId = "";
    private String adMobId = "";
    private String appVersion = "";// assign a default app version when initializing JalvaTia
    /**
     * Package-visible so the request tasks can hand it to ResourceLoader; null until init
     * succeeds.
     */
    Activity activity = null;
    
    /**
     * Shared by every request and switch task, so at most two network requests run at the same
     * time.
     */
    private ExecutorService executor;
    
    /**
     * Replaced by AppInfoListener on a pool thread and read by addAdView to scale ad windows.
     */
    AppInfo appInfo;
    
    int impressInterval = DEFAULT_REQUEST_INTERVAL;// the interval of loading ads
    
    /**
     * Set by SwitchRequestTask from the "other-sdks" or "scan" section of the switch config.
     */
    int scan = 0;

    /**
     * Milliseconds; the ad listeners compare it with the time elapsed since the show call.
     */
    long adTimeout = 10000;// the timeout of loading ads

    private JalvaTia() {
        executor = Executors.newFixedThreadPool(2);
    }

    /**
     * add ad view,full screen or not
     * 
     * @param activity
     *            the current activity
     * @param adView
     *            the view of ad
     * @param isFullScreen
     */
    private void addAdView(Activity activity, View adView, boolean isFullScreen) {
        // A finishing or missing activity gets no window, and the caller continues with a view
        // that is not attached.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        WindowManager wManager = activity.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wManager.getDefaultDisplay().getMetrics(dm);
        WindowManager.LayoutParams adParams = new WindowManager.LayoutParams();
        adParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        adParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        adParams.gravity = Gravity.CENTER;
        adParams.format = PixelFormat.TRANSPARENT;

        // Without a valid appInfo the window fills the screen; with sizetpl 0.9 on a 1080x1920
        // display it becomes 972x1728.
        double sizetpl = 1;
        if (appInfo != null && !appInfo.hasError()) {
            if (isFullScreen) {
                sizetpl = appInfo.getFulltpl();
            } else {
                sizetpl = appInfo.getSizetpl();
            }
        }
        adParams.width = (int) (dm.widthPixels * sizetpl);
        adParams.height = (int) (dm.heightPixels * sizetpl);

        // A view can belong to only one window, so it is detached before being added again.
        if (adView != null && adView.getParent() != null) {
            wManager.removeView(adView);
        }
        // Any error or exception from addView is swallowed, so callers still go on to load the
        // view.
        try {
            wManager.addView(adView, adParams);
        } catch (Error e) {
        } catch (Exception e) {
        }
    }
    
    /**
     * judge if the market App is installed on client device
     * @return true when installed,else false
     */
    private boolean isMarketInstalled() {
    	if (activity != null) {
    		// Lists the launcher activities and returns true as soon as one belongs to the market
    		// package named below.
    		Intent intent = new Intent(Intent.ACTION_MAIN, null);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            List<ResolveInfo> reList =
                    activity.getPackageManager().queryIntentActivities(intent,
                            1);
            for (ResolveInfo reInfo : reList) {
                String pkgName = reInfo.activityInfo.applicationInfo.packageName;
                if (pkgName.equals("com.anzhuoshangdian.market")) {
                    return true;
                }
            }
    	}
    	return false;
	}
    
    /**
	 * judge if the version is valid
	 * 
	 * @param versionName
	 *            user set version name
	 * @return true when version name is valid,else false
	 */
	private boolean isValidVersion(String versionName) {
		// The name must start and end with a letter or digit, with word characters, dots or
		// hyphens between; "1.0" and "v_2" pass, "1.0-" and ".1" fail, and a single character is
		// allowed.
		String regex = "^[a-zA-Z0-9]([\\w\\.\\-]*[a-zA-Z0-9])?$";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(versionName);
		return m.matches();
	}

    public static JalvaTia getInstance() {
        if (null == instance) {
            instance = new JalvaTia();
        }
        return instance;
    }

    /**
     * close full screen ad
     * 
     * @param activity
     *            the current activity
     * @param adView
     *            the view of ad
     */
    public void closeFullAd(Activity activity, FullScreenAdView adView) {
        // Only a view that is still attached is removed; an unattached view is ignored.
        if (adView != null && adView.getParent() != null) {
            try {
                Activity parent = null;
                WindowManager wManager = activity.getWindowManager();
                parent = activity;
                // Walks up to the top-level activity, whose window manager the show methods used
                // when adding the view.
                while (parent.getParent() != null) {
                    parent = parent.getParent();
                    wManager = parent.getWindowManager();
                }
                wManager.removeView(adView);
            } catch (Exception e) {
                // Removal failures, including a null activity, are only printed.
                e.printStackTrace();
            }
        }
    }
    
    /**
     * close Inner ad
     * @param activity the current activity
     * @param adView the view of ad
     */
    public void closeInnerAd(Activity activity, InnerAdView adView) {
    	if (adView != null && adView.getParent() != null) {
            try {
                Activity parent = null;
                WindowManager wManager = activity.getWindowManager();
                parent = activity;
                while (parent.getParent() != null) {
                    parent = parent.getParent();
                    wManager = parent.getWindowManager();
                }
                wManager.removeView(adView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
	}

    /***
     * close the Recommended ad
     */
    public void closeRecommendedAd(Activity activity, RecommendedView adView) {
        // Same removal as closeInnerAd, but the window manager is looked up once, after the
        // top-level activity is found.
        if (adView != null && adView.getParent() != null) {
            try {
                Activity parent = activity;
                while (parent.getParent() != null) {
                    parent = parent.getParent();
                }
                WindowManager wManager =  parent.getWindowManager();
                wManager.removeView(adView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * enable print log or not
     * @param isEnable
     */
    public void enableLogging(boolean isEnable) {
    	Logger.enableLogging(isEnable);
    }

    public String getAdMobID() {
        return adMobId;
    }

    public String getAppID() {
        return appId;
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public int getImpressInterval() {
        return impressInterval;
    }

    public int getScan() {
        return scan;
    }

    public String getSDKVersion() {
        return SdkConfig.SDK_VERSION;
    }

    /**
     * Fetches the virtual goods with a GET and delivers the raw text through a StringRequestTask.
     */
    public void getVG(StringResponseListener listener) {
        request(new VirtualGoodsRequest(), "GET", listener);
    }

    /**
     * @param activity
     *            the current activity
     * @param jalvatiaID
     * @param version
     */
    public void init(Activity activity, String jalvatiaID, String adMobId, String version ) {
        // Below API level 10 init returns silently, so activity, ids and appInfo stay unset.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD_MR1) {
            return;
        }

        if (activity == null) {
            throw new IllegalArgumentException(
                    "parameter activity must be not null");
        }
        if (TextUtils.isEmpty(jalvatiaID)) {
            throw new IllegalArgumentException(
                    "parameter jalvatiaID must be not null");
        }
        
        // An empty version becomes "1.0", which then passes the format check below.
        if(TextUtils.isEmpty(version)){
        	version = "1.0";
        }
        
        if (!isValidVersion(version)) {
			// Rejects names that fail isValidVersion, e.g. one ending in a dot or containing a
			// space.
			throw new InvalidParameterException("please check the format of version name\uff0conly number,character,'_' and '-' can be used");
		}
        
        this.activity = activity;
        this.appId = jalvatiaID;
        this.adMobId = adMobId;
        this.appVersion = version;
        // appInfo starts at the default values until requestInfo delivers the server's settings.
        this.appInfo = new AppInfo();
        
        // init device info
        DeviceInfo.init(activity);
        
        // check the broadcast receivers
        DeviceUtils.checkReceivers(activity.getApplicationContext());

        // init the monitor config
		ArchiveMonitorUtil.initMonitorConfigs(activity, jalvatiaID, version);

		MarketDownloadManager.getInstance(activity).init(activity);
    }

    public boolean isServerMode() {
        return serverMode;
    }

    /**
     * Uses POST, so the task builds a request entity from SpendVirtualGoodsRequest.
     */
    public void purchaseVG(String itemId, StringResponseListener listener) {
        request(new SpendVirtualGoodsRequest(itemId), "POST", listener);
    }

    /**
     * release service connection
     */
    public void release() {
    	// Does nothing if init never stored an activity.
    	if (activity != null) {
			MarketDownloadManager.getInstance(activity).unbind(activity);
		}
    }
    
    public void request(BaseRequest request, String method,
            StringResponseListener listener) {
        // Recreates the pool if it is missing, so requests still run.
        if (null == executor) {
            executor = Executors.newFixedThreadPool(2);
        }
        // The string overload delivers the raw response text; the overload below parses it into an
        // AdResponse first.
        executor.execute(new StringRequestTask(this, request, method, listener));
    }
    
    public void request(BaseRequest request, String method, AdResponseListener listener) {
        if (null == executor) {
            executor = Executors.newFixedThreadPool(2);
        }
        executor.execute(new AdRequestTask(this, request, method, listener));
    }

    /**
     * request update
     * 
     * @param listener
     */
    public void requestInfo(final UpdateListener listener) {
        // The result is routed through AppInfoListener, which replaces appInfo before the caller's
        // listener runs.
        request(new InfoRequest(), "GET", new AppInfoListener(this, listener));
    }

    /**
     * switch server
     * 
     * @param context
     * @param jalvatiaID
     * @param appVersion
     * @param listener
     */
    public void requestSwitch(Context context, String jalvatiaID, String appVersion,
            UpdateListener listener) {
        // Builds a GET URL that carries the app id and version as query parameters.
        String url = "http://switch.ads.example/v1/" + "?appid=" + jalvatiaID + "&ver=" + appVersion;
        // Goes straight to the shared pool, so the constructor's executor must exist.
        executor.execute(new SwitchRequestTask(this, url, context, listener));
    }
    
    /**
     * set Ad Mob ID
     * @param adMobId
     */
    public void setAdMobID(String adMobId) {
        this.adMobId = adMobId;
    }

    /**
     * set JalvaTia ID
     * 
     * @param appID
     */
    public void setAppID(String appID) {
        this.appId = appID;
    }

    /***
     * Server Mode, requests the switch config when enabled
     * 
     * @param serverMode
     */
    public void setServerMode(boolean serverMode) {
        // Turning the mode on fetches the switch config at once, using the stored activity, id and
        // version with no listener, so it should follow init; turning it off leaves the fetched
        // values in place.
        if (serverMode) {
            this.serverMode = true;
            requestSwitch(activity, appId, appVersion, null);
        } else {
            this.serverMode = false;
        }
    }
    
    public void setTestMode(boolean isTestMode) {
    	// Sets a static flag in SdkConfig, so it applies to every request made afterwards.
    	SdkConfig.IS_TEST_DATA = isTestMode;
    }

    /**
     * display full screen ad
     * 
     * @param pageType
     * @param activity
     *            the activity
     * @param listener
     *            the callback listener
     */
    public FullScreenAdView showFullAd(int pageType, Activity activity, AdListener listener) {
    	FullScreenAdView mAdView = null;
        // Below API level 10 no view is made: the listener gets error -700 and null is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
	        if (activity == null) {
	            throw new IllegalArgumentException(
	                    "parameter activity must be not null");
	        }
	        // Taken before loading starts, so the timeout in FullScreenListener covers the whole
	        // load.
	        final long start = System.currentTimeMillis();
	        // The overlay is attached to the top-level activity, the same one closeFullAd removes
	        // it from.
	        while (activity.getParent() != null) {
	            activity = activity.getParent();
	        }
	        
	        FullScreenAdRequest request = new FullScreenAdRequest(pageType);
	        mAdView = new FullScreenAdView(activity);
	        AdListener fullAdListener = new FullScreenListener(this, start, listener, mAdView);
	        // Uses the full-screen scale, fulltpl, from appInfo.
	        addAdView(activity, mAdView, true);
	        mAdView.setAdListener(fullAdListener);
	        mAdView.loadAd(request);
        } else if (listener != null) {
        	listener.onFailedToReceiveAd(new PBException(-700));
        }
        return mAdView;
    }
    
    /**
     * show inner ad
     * @param activity the current activity
     * @return the view of Inner ad
     */
    public InnerAdView showInnerAd(Activity activity) {
		// Returns null when the market app is installed, when five views have been shown in total,
		// or when one was already shown today.
		InnerAdView adView = null;
		// judge if market is installed
		if (!isMarketInstalled()) {
			String today = (String) DateFormat.format("yyyy-MM-dd",
					System.currentTimeMillis());
			ConfigStore config = new ConfigStore(activity);
			int count = config.getIntConfig("count", 0);
			int todayCount = config.getIntConfig("todayCount", 0);
			String countTime = config.getStringConfig("time", "");
			// A lifetime cap of five, counted across app runs through ConfigStore.
			if (count >= 5) {
				return adView;
			}
			// Shown when no view has been counted yet or the stored date differs from today; with
			// time set to yesterday and todayCount 1 the dates differ, so a view is shown and
			// todayCount is reset to 1.
			if (todayCount < 1 || !today.equals(countTime)) {
				Activity parent = activity;
				while (parent.getParent() != null) {
					parent = parent.getParent();
				}
				adView = new InnerAdView(parent);
				// The inner ad is also sized with the full-screen scale.
				addAdView(parent, adView, true);
				adView.loadAd();
				// Counts are raised once the view is created and loading starts, whether or not
				// the ad then loads.
				count += 1;
				todayCount += 1;
				if (today.equals(countTime)) {
					config.saveIntConfig("todayCount", todayCount);
				} else {
					config.saveIntConfig("todayCount", 1);
				}
				config.saveIntConfig("count", count);
				// Storing today's date makes the next call on the same day find todayCount 1 and
				// skip.
				config.saveStringConfig("time", today);
			}
		} 
		return adView;
	}

    /**
     * display Recommended ad
     * 
     * @param activity
     *            the activity
     * @param listener
     *            the callback listener
     */
    
    public RecommendedView showRecommendedAd(Activity activity, AdListener listener) {
    	RecommendedView mAdView = null;
        // Below API level 10 the listener gets error -700 and null is returned, as in showFullAd.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
	        if (activity == null) {
	            throw new IllegalArgumentException(
	                    "parameter activity must be not null");
	        }
	        final long start = System.currentTimeMillis();
	
	        while (activity.getParent() != null) {
	            activity = activity.getParent();
	        }
	        
	        RecommendedRequest request = new RecommendedRequest();
	        mAdView = new RecommendedView(activity);
	        AdListener recommendedAdListener = new RecommendedListener(this, start, listener, mAdView);
	        // Uses the smaller window scale, sizetpl, since isFullScreen is false.
	        addAdView(activity, mAdView, false);
	        mAdView.setAdListener(recommendedAdListener);
	        mAdView.loadAd(request);
        } else if (listener != null) {
        	listener.onFailedToReceiveAd(new PBException(-700));
        }
        return mAdView;
    }
}
