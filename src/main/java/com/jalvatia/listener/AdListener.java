package com.jalvatia.listener;

import com.jalvatia.exception.PBException;

public interface AdListener {
	void onReceiveAd();

	void onFailedToReceiveAd(PBException e);

	void onPresentScreen();

	void onDismissScreen();
}
