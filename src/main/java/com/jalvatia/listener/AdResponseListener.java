package com.jalvatia.listener;

import com.jalvatia.ad.AdResponse;
import com.jalvatia.exception.PBException;

public interface AdResponseListener {
	void onReturnSuccess(AdResponse response);

	void onReturnFailed(PBException e);
}
