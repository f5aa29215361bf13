package com.nd.dianjin.other;

import android.support.v4.view.ViewPager;
import android.util.SparseArray;

import com.nd.dianjin.activity.pager.ViewPagerTitleIndicator;

public class TitlePageChangeListener implements ViewPager.OnPageChangeListener {

    private final SparseArray<OfferAppListPage> pages;
    private final ViewPagerTitleIndicator indicator;

    public TitlePageChangeListener(SparseArray<OfferAppListPage> pages, ViewPagerTitleIndicator indicator) {
        this.pages = pages;
        this.indicator = indicator;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        indicator.onPageScrolled(position, positionOffsetPixels);
    }

    /**
     * 选中一页：标题高亮，并在这一页还没有数据时开始第一次加载（第一次加载只由这里触发）
     */
    @Override
    public void onPageSelected(int position) {
        indicator.onPageScrolled(position, 0);
        pages.get(position).loadIfEmpty();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
