package com.nd.dianjin.other;

import com.nd.dianjin.DianJinPlatform;
import com.nd.dianjin.webservice.WebServiceListener;

import java.util.List;

/**
 * 向服务器取应用列表并放入 AppListManager 的列表（adapter 持有同一个列表对象）
 */
public class AppListService {

    /**
     * 加载更多：从 start 个应用起取 size 个，追加到列表
     */
    public static void getAppList(int start, int size, int category, WebServiceListener<AppListResponse> listener) {
        request(start, size, category, false, listener);
    }

    /**
     * 刷新：从头取 size 个，替换列表
     */
    public static void getAppList(int size, int category, WebServiceListener<AppListResponse> listener) {
        request(0, size, category, true, listener);
    }

    /**
     * 本设备曾经从积分墙获得过这个应用的奖励
     */
    public static boolean hasDownloadedBefore(AppBean app) {
        return app.getActiveTime() != 0;
    }

    private static void request(int start, int size, final int category, final boolean refresh,
                                final WebServiceListener<AppListResponse> listener) {
        AppListManager.setRequesting(category, true);
        new AppListRequestTask(category, start, size, new WebServiceListener<AppListResponse>() {
            @Override
            public void onResponse(int resultCode, AppListResponse response) {
                AppListManager.setRequesting(category, false);
                if (resultCode == 0) {
                    List<AppBean> list = AppListManager.getAppList(category);
                    if (refresh) {
                        list.clear();
                    }
                    for (AppBean bean : response.getAppList()) {
                        if (DianJinPlatform.sContext != null) {
                            AppListManager.updateAppState(DianJinPlatform.sContext, bean);
                        }
                        list.add(bean);
                    }
                    AppListManager.setLimit(category, response.getTotalCount());
                }
                if (listener != null) {
                    listener.onResponse(resultCode, response);
                }
            }
        }).submit();
    }
}
