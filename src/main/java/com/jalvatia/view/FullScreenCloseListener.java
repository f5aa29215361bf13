/*
 * Click listener that dismisses the FullScreenAdView given at construction.
 */
package com.jalvatia.view;

import android.view.View;

class FullScreenCloseListener implements View.OnClickListener{
	
	final FullScreenAdView adView;

	FullScreenCloseListener(FullScreenAdView adView) {
		this.adView = adView;
	}

	@Override
	public void onClick(View v) {
		adView.dismiss();
	}
}
