package com.nd.dianjin.other;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 积分墙的一页：内容、加载中和出错三种视图，点击出错视图即重试（onRetry）。
 * 加载中和出错视图盖在内容之上，内容本身一直可见（让列表在数据到来之前不因重新显示而布局）
 */
public class BasePage implements View.OnClickListener {

    protected Context context;
    private final FrameLayout root;
    private final LinearLayout loadingView;
    private final TextView errorView;

    public BasePage(Context context) {
        this.context = context;
        this.root = new FrameLayout(context);

        loadingView = new LinearLayout(context);
        loadingView.setGravity(Gravity.CENTER);
        loadingView.addView(new ProgressBar(context));
        loadingView.addView(createText("正在加载..."));
        loadingView.setVisibility(View.GONE);
        loadingView.setBackgroundColor(Color.WHITE);
        loadingView.setClickable(true);

        errorView = createText("加载失败，点击重试");
        errorView.setGravity(Gravity.CENTER);
        errorView.setOnClickListener(this);
        errorView.setVisibility(View.GONE);
        errorView.setBackgroundColor(Color.WHITE);

        root.addView(loadingView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        root.addView(errorView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
    }

    private TextView createText(String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.GRAY);
        view.setTextSize(15);
        return view;
    }

    public void setContentView(View view) {
        root.addView(view, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
    }

    public View getView() {
        return root;
    }

    public void showLoading() {
        show(loadingView);
    }

    public void hideProgress() {
        show(null);
    }

    public void showErrorView() {
        show(errorView);
    }

    private void show(View shown) {
        loadingView.setVisibility(loadingView == shown ? View.VISIBLE : View.GONE);
        errorView.setVisibility(errorView == shown ? View.VISIBLE : View.GONE);
    }

    public boolean isLoading() {
        return loadingView.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onClick(View v) {
        onRetry();
    }

    public void onLoadMore() {
    }

    public void onRetry() {
    }
}
