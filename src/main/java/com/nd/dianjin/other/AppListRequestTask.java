/*
 * Fetches one page of an app list of a given type off the calling thread and passes the response
 * and its result code to the listener, unless the task is flagged cancelled.
 */
package com.nd.dianjin.other;

import com.nd.dianjin.webservice.WebServiceListener;

public class AppListRequestTask extends ResponseTask<AppListResponse> {
	
	private int listType;

	private int pageIndex;

	private int pageSize;
	

	public AppListRequestTask(int listType,int pageIndex,int pageSize,WebServiceListener<AppListResponse> callback) {
		super(callback);
		this.listType = listType;
		this.pageIndex = pageIndex;
		this.pageSize = pageSize;
		cancelled = false;
	}

	private boolean cancelled;

	@Override
	protected void onResult(int rCode, ServiceResponse response) {
		if (!cancelled) {
			// The response must be an AppListResponse, or this cast throws ClassCastException.
			getListener().onResponse(rCode, (AppListResponse) response);
		}
	}

	@Override
	public Object doInBackground(Object... objects) {
		Logger.log("AppListRequestTask", "AppListRequestTask=" +pageIndex+"----mPageSize="+pageSize);
		// The returned object must be a ServiceResponse, because ResponseTask casts the result it
		// receives to that type.
		return WebServiceApi.requestAppList(listType, pageIndex, pageSize);
	}
}
