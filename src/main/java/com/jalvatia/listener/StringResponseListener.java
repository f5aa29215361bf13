package com.jalvatia.listener;

import com.jalvatia.exception.PBException;

public interface StringResponseListener {
	void onReturn(String result);

	void onReturnError(PBException e);
}
