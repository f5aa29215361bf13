package com.nd.dianjin.other;

public abstract class BaseCallback implements ResultCallback {
    /**
     * Does nothing by default.
     *
     * @param obj        数据
     * @param resultInfo 状态
     */
    @Override
    public void onResult(Object obj, ResultInfo resultInfo) {
    }
}
