/*
 * Sends a report request in the background and passes only the result code to the listener, with
 * null as the value, leaving the response unread.
 */
package com.nd.dianjin.other;

import com.nd.dianjin.webservice.WebServiceListener;

public class ReportRequestTask extends ResponseTask<Void> {

    public ReportRequestTask(final WebServiceListener<Void> callback) {
        super(callback);
    }

    @Override
    protected void onResult(int rCode, ServiceResponse response) {
        getListener().onResponse(rCode, null);
    }

    @Override
    public Object doInBackground(Object... objects) {
        return WebServiceApi.requestReport();
    }
}
