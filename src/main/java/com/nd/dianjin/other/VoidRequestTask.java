package com.nd.dianjin.other;

import com.nd.dianjin.webservice.WebServiceListener;

public class VoidRequestTask extends ResponseTask<Void> {

    public VoidRequestTask(final WebServiceListener<Void> callback) {
        super(callback);
    }

    @Override
    protected void onResult(int rCode, ServiceResponse response) {
        getListener().onResponse(rCode, null);
    }

    @Override
    public Object doInBackground(Object... objects) {
        return WebServiceApi.requestVoid();
    }
}
