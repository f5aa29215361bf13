package com.nd.dianjin.ui.widget.xlist;

import android.content.Context;
import android.widget.ListView;

/**
 * 下拉刷新、上拉加载更多的列表
 */
public class XListView extends ListView {

    public interface XListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    public XListView(Context context) {
        super(context);
    }

    public void setXListViewListener(XListViewListener listener) {
    }

    public void setPullRefreshEnable(boolean enable) {
    }

    public void setPullLoadEnable(boolean enable) {
    }

    public boolean isLoadingMore() {
        return false;
    }

    public void stopRefresh() {
    }

    public void stopLoadMore() {
    }

    public void resetLoadMore() {
    }

    public void setRefreshTime(String time) {
    }

    public void setTotalItemCount(int count) {
    }

    public void setCurrentItemCount(int count) {
    }
}
