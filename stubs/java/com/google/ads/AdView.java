/* Stand-in for the old Google AdMob SDK (com.google.ads), an ad service no registry serves: only the members the jalvatia banners call.
 * The banner is a plain labelled box of the ad size; loading it tells the listener at once (no network). */
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AdView extends RelativeLayout implements Ad {
	final AdSize adSize;
	final String adUnitId;
	AdListener listener;

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
		this.adSize = adSize;
		this.adUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		removeAllViews();
		final boolean valid = !TextUtils.isEmpty(adUnitId);
		if (valid) {
			TextView banner = new TextView(getContext());
			banner.setText("AdMob " + adUnitId);
			banner.setGravity(Gravity.CENTER);
			banner.setTextColor(Color.WHITE);
			banner.setBackgroundColor(Color.rgb(0x3b, 0x6e, 0xa5));
			float density = getResources().getDisplayMetrics().density;
			addView(banner, new LayoutParams((int) (adSize.width * density), (int) (adSize.height * density)));
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener == null) return;
				if (valid) listener.onReceiveAd(AdView.this);
				else listener.onFailedToReceiveAd(AdView.this, AdRequest.ErrorCode.INVALID_REQUEST);
			}
		});
	}
}
