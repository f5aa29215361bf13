/*
 * Turns the untyped result of a background task into a typed listener callback by casting it to
 * ServiceResponse and handing its result code to a subclass's onResult, before the base class's
 * result handling.
 */
package com.nd.dianjin.other;

import com.nd.dianjin.webservice.WebServiceListener;

public abstract class ResponseTask<T> extends BackgroundTask {

    protected WebServiceListener<T> listener;

    public ResponseTask(final WebServiceListener<T> callback) {
        listener = callback;
    }

    @Override
    public void onResult(Object result, String taskName) {
        // With no listener, the result is neither cast nor delivered, but super.onResult still
        // runs.
        if (listener != null) {
            ServiceResponse response = (ServiceResponse) result;
            onResult(response.getResultCode(), response);
        }

        super.onResult(result, taskName);
    }

    protected WebServiceListener<T> getListener() {
        return listener;
    }

    protected abstract void onResult(int rCode, ServiceResponse response);
}
