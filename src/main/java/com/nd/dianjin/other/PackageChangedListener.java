/*
 * A web service listener tied to a PackageChangedService. It casts each response to Void and
 * passes it to handleResponse, which has an empty body. The cast succeeds only for null values.
 */
package com.nd.dianjin.other;

import com.nd.dianjin.service.PackageChangedService;
import com.nd.dianjin.webservice.WebServiceListener;

@SuppressWarnings("unused")
public class PackageChangedListener extends WebServiceListener {

    final PackageChangedService service;

    public PackageChangedListener(PackageChangedService packageChangeService) {
        super();
        this.service = packageChangeService;
    }

    @Override
    public void onResponse(int taskId, Object value) {
        handleResponse(taskId, (Void) value);
    }

    public void handleResponse(int taskId, Void response) {

    }
}
