/*
 * Click listener that dismisses the InnerAdView passed to it.
 */
package com.jalvatia.view;

import android.view.View;

class InnerAdCloseListener implements View.OnClickListener {

	final InnerAdView adView;

	InnerAdCloseListener(InnerAdView adView) {
		this.adView = adView;
	}
	
	@Override
	public void onClick(View v) {	
		adView.dismiss();
	}
}
