package com.nd.dianjin.other;

import java.util.ArrayList;
import java.util.List;

public class AppListResponse extends ServiceResponse {

    private final int totalCount;
    private final List<AppBean> appList;

    public AppListResponse(int resultCode, int totalCount, List<AppBean> appList) {
        super(resultCode);
        this.totalCount = totalCount;
        this.appList = appList == null ? new ArrayList<AppBean>() : appList;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public List<AppBean> getAppList() {
        return appList;
    }
}
