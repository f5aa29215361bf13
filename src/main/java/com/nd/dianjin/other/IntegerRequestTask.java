package com.nd.dianjin.other;

import com.nd.dianjin.webservice.WebServiceListener;

public class IntegerRequestTask extends ResponseTask<Integer> {
	
	private int queryType;

	public IntegerRequestTask(WebServiceListener<Integer> callback) {
		super(callback);
	}
	
	public IntegerRequestTask(WebServiceListener<Integer> callback,int queryType) {
		this(callback);
		this.queryType=queryType;
	}
	
	@Override
	public Object doInBackground(Object... objects) {
		return WebServiceApi.requestInteger(queryType);
	}
	
	@Override
	protected void onResult(int rCode,ServiceResponse response) {
		getListener().onResponse(rCode, 0);
	}

}
