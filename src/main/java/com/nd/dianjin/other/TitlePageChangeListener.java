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
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
