package com.nd.dianjin.ui.widget.xlist;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.dianjin.other.DensityUtil;

/**
 * 下拉刷新、上拉加载更多的列表：顶部下拉超过一定高度后松开即刷新，点击底部“查看更多”加载下一页
 */
public class XListView extends ListView implements View.OnClickListener {

    public interface XListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private XListViewListener listener;
    private final LinearLayout header;
    private final TextView headerHint;
    private final TextView headerTime;
    private final TextView footer;
    // 松开即刷新的下拉高度
    private final int refreshHeight;
    private boolean pullRefreshEnable = true;
    private boolean pullLoadEnable = true;
    private boolean refreshing;
    private boolean loadingMore;
    private float lastY = -1;
    private int totalItemCount;
    private int currentItemCount;

    public XListView(Context context) {
        super(context);
        refreshHeight = DensityUtil.dipToPx(context, 50);

        header = new LinearLayout(context);
        header.setOrientation(LinearLayout.VERTICAL);
        header.setGravity(Gravity.CENTER);
        headerHint = createText(context);
        headerTime = createText(context);
        header.addView(headerHint);
        header.addView(headerTime);
        // 列表按 0 高度的头部自身内容测量，所以把可变高度的头部放进一个随它伸缩的容器
        LinearLayout headerContainer = new LinearLayout(context);
        headerContainer.addView(header);
        setHeaderHeight(0);
        addHeaderView(headerContainer, null, false);

        footer = createText(context);
        footer.setPadding(0, refreshHeight / 4, 0, refreshHeight / 4);
        footer.setOnClickListener(this);
        addFooterView(footer, null, false);
        updateFooter();
    }

    private TextView createText(Context context) {
        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        text.setTextColor(Color.GRAY);
        text.setTextSize(13);
        return text;
    }

    public void setXListViewListener(XListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
        if (!enable && !refreshing) {
            setHeaderHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        if (!enable) {
            loadingMore = false;
        }
        updateFooter();
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    public void stopRefresh() {
        refreshing = false;
        setHeaderHeight(0);
    }

    public void stopLoadMore() {
        loadingMore = false;
        updateFooter();
    }

    public void resetLoadMore() {
        stopLoadMore();
    }

    public void setRefreshTime(String time) {
        headerTime.setText(time);
    }

    public void setTotalItemCount(int count) {
        totalItemCount = count;
        updateFooter();
    }

    public void setCurrentItemCount(int count) {
        currentItemCount = count;
        updateFooter();
    }

    @Override
    public void onClick(View v) {
        if (pullLoadEnable && !loadingMore && listener != null) {
            // 先交给监听器发起请求（它以 isLoadingMore 防止重复请求），再显示加载中
            listener.onLoadMore();
            loadingMore = pullLoadEnable;
            updateFooter();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                int height = header.getLayoutParams().height;
                if (pullRefreshEnable && !refreshing && !canScrollVertically(-1)
                        && (height > 0 || deltaY > 0)) {
                    setHeaderHeight(Math.max(0, height + (int) (deltaY / 1.8f)));
                    headerHint.setText(header.getLayoutParams().height > refreshHeight ? "松开刷新数据" : "下拉刷新");
                    return true;
                }
                break;
            default:
                lastY = -1;
                if (pullRefreshEnable && !refreshing && header.getLayoutParams().height > refreshHeight) {
                    refreshing = true;
                    setHeaderHeight(refreshHeight);
                    headerHint.setText("正在刷新...");
                    if (listener != null) {
                        listener.onRefresh();
                    }
                } else if (!refreshing) {
                    setHeaderHeight(0);
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void setHeaderHeight(int height) {
        header.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
        header.setVisibility(height > 0 ? View.VISIBLE : View.GONE);
    }

    private void updateFooter() {
        footer.setVisibility(pullLoadEnable ? View.VISIBLE : View.GONE);
        if (loadingMore) {
            footer.setText("正在加载...");
        } else if (totalItemCount > 0) {
            footer.setText("查看更多（" + currentItemCount + "/" + totalItemCount + "）");
        } else {
            footer.setText("查看更多");
        }
    }
}
