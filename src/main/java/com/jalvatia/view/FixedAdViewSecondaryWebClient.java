package com.jalvatia.view;

class FixedAdViewSecondaryWebClient extends FixedAdViewPrimaryWebClient {

	FixedAdViewSecondaryWebClient(FixedAdView adView) {
		super(adView);
	}

	@Override
	int loadingState() {
		return 2;
	}
}
