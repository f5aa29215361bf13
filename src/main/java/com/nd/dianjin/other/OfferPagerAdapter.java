/*
 * Feeds the offer pages to a ViewPager, using each page's view both as the child added to the
 * pager and as the key object for that position. Pages and titles are SparseArrays looked up by
 * position, so their keys must run from 0 to size-1. A missing key yields null, and
 * instantiateItem then throws.
 */
package com.nd.dianjin.other;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;

/**
 * The adapter for OfferAppActivity viewpager
 */
public class OfferPagerAdapter extends PagerAdapter {
    /**
     * the offer activity list pages
     */
    private SparseArray<OfferAppListPage> pages;
    /**
     * the present pages title
     */
    private SparseArray<String> titles;

    public OfferPagerAdapter(final SparseArray<OfferAppListPage> pagesParam,
                             final SparseArray<String> titlesParam,
                             final Context context) {
        this.pages = pagesParam;
        this.titles = titlesParam;
    }

    @Override
    public int getCount() {
        // A null pages array counts as zero pages.
        return pages == null ? 0 : pages.size();
    }

    @Override
    public Object instantiateItem(final View container, final int position) {
        ((ViewPager) container).addView(pages.get(position).getView());
        return pages.get(position).getView();
    }

    @Override
    public void destroyItem(final View container, final int position,
                            final Object object) {
        ((ViewPager) container).removeView(pages.get(position).getView());
    }

    @Override
    public boolean isViewFromObject(final View view, final Object object) {
        return view == object;
    }

    @Override
    public void finishUpdate(final View container) {

    }

    @Override
    public void restoreState(final Parcelable state, final ClassLoader loader) {

    }

    @Override
    public Parcelable saveState() {
        // No pager state is saved, and restoreState ignores whatever it is given.
        return null;
    }

    @Override
    public void startUpdate(final View container) {

    }

    /**
     * access the titles pages
     *
     * @return the titles reference
     */
    public SparseArray<String> getTitles() {
        return titles;
    }
}
