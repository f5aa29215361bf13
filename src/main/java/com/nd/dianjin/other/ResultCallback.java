package com.nd.dianjin.other;

public interface ResultCallback {

    /** 在后台线程执行 */
    Object doWork(Object... params);

    /** doWork 完成后调用 */
    void onResult(Object result, ResultInfo resultInfo);
}
