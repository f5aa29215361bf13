/*
 * Requests an install for one app id in the background, then hands the listener the result code
 * with the value 0, leaving the response unread.
 */
package com.nd.dianjin.other;

import com.nd.dianjin.webservice.WebServiceListener;

public class InstallRequestTask extends ResponseTask<Integer> {
	
	private int appId;

	/**
	 * appId stays at its default 0 with this constructor.
	 */
	public InstallRequestTask(WebServiceListener<Integer> callback) {
		super(callback);
	}
	
	public InstallRequestTask(WebServiceListener<Integer> callback,int appId) {
		this(callback);
		this.appId=appId;
	}
	
	@Override
	public Object doInBackground(Object... objects) {
		return WebServiceApi.requestInstall(appId);
	}
	
	@Override
	protected void onResult(int rCode,ServiceResponse response) {
		getListener().onResponse(rCode, 0);
	}

}
