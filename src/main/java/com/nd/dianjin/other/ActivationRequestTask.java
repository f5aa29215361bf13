package com.nd.dianjin.other;

import com.nd.dianjin.webservice.WebServiceListener;

/**
 * 应用激活上报，结果的处理与安装上报相同
 */
public class ActivationRequestTask extends InstallRequestTask {

    private final int appId;

    public ActivationRequestTask(WebServiceListener<Integer> callback, int appId) {
        super(callback, appId);
        this.appId = appId;
    }

    @Override
    public Object doInBackground(Object... objects) {
        return WebServiceApi.requestActivation(appId);
    }
}
