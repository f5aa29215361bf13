package com.nd.dianjin.other;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 积分墙的一页：内容、加载中和出错三种视图
 */
public class BasePage {

    protected Context context;
    private final FrameLayout root;

    public BasePage(Context context) {
        this.context = context;
        this.root = new FrameLayout(context);
    }

    public void setContentView(View view) {
        root.addView(view);
    }

    public View getView() {
        return root;
    }

    public void showLoading() {
    }

    public void hideProgress() {
    }

    public void showErrorView() {
    }

    public boolean isLoading() {
        return false;
    }

    public void onLoadMore() {
    }

    public void onRefreshComplete() {
    }
}
