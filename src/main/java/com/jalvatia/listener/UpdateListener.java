package com.jalvatia.listener;

public interface UpdateListener {
	void onUpdated();
}
