/*
 * Draws tab titles in a custom View, with a bitmap mark beside the selected one, and turns taps
 * into tab selections. setViewPager pulls the title SparseArray from the pager's
 * OfferPagerAdapter, so the adapter must be set first. measureWidth splits the width into
 * visibleTitleCount * 2 slots that drive both title placement and the tap-to-index math. With
 * exactly two titles each title is centered in its own half; with more, a scrolling window of
 * titles from buildTitles is drawn, offset by pageWidth that onPageScrolled updates. onTouchEvent
 * reports short taps to an OnItemClickListener.
 */
package com.nd.dianjin.activity.pager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;

import com.nd.dianjin.other.DensityUtil;
import com.nd.dianjin.other.Logger;
import com.nd.dianjin.other.OfferPagerAdapter;

/**
 * @内容摘要: ViewPager指示器
 */
public class ViewPagerTitleIndicator extends View {
    // ////////////////////////////////////////////////////
    private float moveCount;
    /**
     * Largest absolute movement from the down point in the current gesture, reset on each
     * ACTION_DOWN.
     */
    private float deltaX;
    private float deltaY;
    private float downX;
    private float downY;
    /**
     * Taken from the BitmapDrawable given to the constructor, then drawn to the left of the
     * selected title.
     */
    private Bitmap indicatorBitmap;
    // 当前选中色
    private int selectedColor;
    // 平时颜色
    private int normalColor;
    // 选中大小
    private float selectedTextSize;
    // 平时大小
    private float normalTextSize;
    // 每个item的宽度
    private int itemWidth = 0;
    // //////////////////////////////////////////////////
    private int visibleTitleCount = 3;
    /**
     * Kept after setViewPager to read its adapter and current item.
     */
    private ViewPager viewPager;
    private OfferPagerAdapter adapter;
    // 每个的偏移量
    private int itemOffset = 0;
    // 滑动出去的宽度
    private int pageWidth = 0;
    /**
     * Taken from the adapter in setViewPager; onDraw and onTouchEvent read titles from it by
     * index.
     */
    private SparseArray<String> titles;
    /**
     * In two-title mode, the index of the highlighted title; with more titles it is shifted by 2
     * to feed buildTitles.
     */
    private int currentIndex = 0;
    private boolean showIcon;
    private OnItemClickListener itemClickListener;

    /**
     * The drawable must be a BitmapDrawable or the cast throws ClassCastException; the color is
     * used for the selected title.
     */
    public ViewPagerTitleIndicator(Context context, Drawable d, int color) {
        super(context);
        this.moveCount = 0;
        this.deltaX = 0;
        this.deltaY = 0;
        this.indicatorBitmap = ((BitmapDrawable) d).getBitmap();
        this.selectedColor = color;
        this.normalColor = Color.parseColor("#3c404b");
        // Normal and selected sizes are both 16 dip, so selection shows through color and the
        // bitmap, not size.
        this.normalTextSize = DensityUtil.dipToPx(context, 16);
        this.selectedTextSize = DensityUtil.dipToPx(context, 16);
    }

    /**
     * Draws nothing until setViewPager has supplied titles, because buildTitles returns null
     * before then.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 获取要绘制的标志
        String[] titles = this.buildTitles(this.currentIndex);
        // Null only while titles is unset.
        if (titles == null) {
            return;
        }

        // 画笔
        Paint paint = new Paint();
        // 设置大小
        paint.setTextSize(this.normalTextSize);
        // 抗锯齿
        paint.setAntiAlias(true);
        // Two-title mode; the carousel branch below handles any other count.
        if (this.titles.size() == 2)
        {
            for (int i = 0; i < 2; i++)
            {
                // The x formula reduces to itemWidth * (2i + 1) minus half the text width, because
                // itemOffset equals itemWidth. For example, a width of 480 with two visible titles
                // gives itemWidth 120, so title 0 is centered at 120 and title 1 at 360.
                float width = paint.measureText(this.titles.get(i));
                // 获取居中显示位置---当前就是偏差的2倍
                float x = this.itemWidth * (2* i + 2) - width / 2
                        - this.itemOffset;
                // 设置颜色
                if (i == this.currentIndex)
                {
                    paint.setColor(this.selectedColor);
                    paint.setTextSize(this.selectedTextSize);
                    // 画图标和文字

                    int top = this.getHeight() / 2 - this.indicatorBitmap.getHeight() / 2;
                    // The bitmap sits 10 px left of the text start and is vertically centered in
                    // the view.
                    canvas.drawBitmap(this.indicatorBitmap, x - this.indicatorBitmap.getWidth() - 10, top, paint);
                }
                else
                {
                    paint.setColor(this.normalColor);
                    paint.setTextSize(this.normalTextSize);
                }
                // 画文字
                canvas.drawText(this.titles.get(i), x, this.normalTextSize + (this.getHeight() - Math.max(this.selectedTextSize, this.normalTextSize))/4,
                        paint);
            }
        }
        else
        {
            // Draws visibleTitleCount + 2 titles from buildTitles, one every two slots, shifted by
            // pageWidth.
            for (int i = 0; i < this.visibleTitleCount + 2; i++) {
                float width = paint.measureText(titles[i]);
                // 获取居中显示位置
                float x = this.pageWidth - width / 2 - this.itemOffset
                        + this.itemWidth * i * 2;
                // 设置颜色
                if (this.showIcon && 2 ==  i) {
                    paint.setColor(this.selectedColor);
                    paint.setTextSize(this.selectedTextSize);
                    // 画图标和文字


                    canvas.drawBitmap(this.indicatorBitmap, x
                            - this.indicatorBitmap.getWidth() - 10, this.getHeight() / 2 - this.indicatorBitmap.getHeight(), paint);
                } else {
                    paint.setColor(this.normalColor);
                    paint.setTextSize(this.normalTextSize);
                }
                // 画文字
                canvas.drawText(titles[i], x, this.normalTextSize + (this.getHeight() - Math.max(this.selectedTextSize, this.normalTextSize))/4,
                        paint);
            }
        }
    }

    /**
     * 设置ViewPager
     */
    public void setViewPager(ViewPager viewPager) {
        // Call after ViewPager.setAdapter; an adapter that is not a OfferPagerAdapter is logged
        // and left null.
        this.viewPager = viewPager;
        try {
            this.adapter = (OfferPagerAdapter) this.viewPager.getAdapter();
        } catch (Exception e) {
            Logger.error("ViwePagerTitleIndicator", "adapter 不合法");
            this.adapter = null;
        }
        if (this.adapter != null) {
            this.titles = this.adapter.getTitles();
        }
        // More than two titles means carousel indexing, so the current pager item is shifted by 2;
        // two titles use 0 directly.
        if (this.titles.size() > 2) {
            this.currentIndex = this.viewPager.getCurrentItem() + 2;
        } else {
            this.currentIndex = 0;
        }

        this.invalidate();
    }

    /**
     * Returns visibleTitleCount + 2 titles starting one before index, wrapping with modulo. For
     * example, with 3 titles, index 0 and length 4, the result is title 2, title 0, title 1, title
     * 0.
     */
    private String[] buildTitles(int index) {
        if (this.titles != null) {
            String[] res = new String[this.visibleTitleCount + 2];
            int start = index - 1;
            for (int i = 0; i < res.length; i++) {
                int currentIndex = start + i;
                // Only start = -1 can go negative here, which happens when index is 0, so the
                // wrapped last title goes into slot 0.
                if (currentIndex < 0) {
                    res[0] = this.titles.get(this.titles.size() - 1);
                } else {
                    res[i] = this.titles.get(currentIndex
                            % this.titles.size());
                }
            }
            return res;
        } else {
            return null;
        }
    }



    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredWidth = this.measureWidth(widthMeasureSpec);
        int measuredHeight = this.measureHeight(heightMeasureSpec);
        this.setMeasuredDimension(measuredWidth, measuredHeight);
    }

    private int measureWidth(int widthMeasureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(widthMeasureSpec);
        result = MeasureSpec.getSize(widthMeasureSpec);
        if (specMode != MeasureSpec.EXACTLY) {
            int childWidth = this.getPaddingLeft() + this.getPaddingRight();
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(childWidth, result);
            } else {
                result = childWidth;
            }
        }
        // Both values get the same slot width; for example, 480 px with visibleTitleCount 2 gives
        // 480 / 4 = 120.
        this.itemWidth = this.itemOffset = result / (this.visibleTitleCount * 2);
        return result;
    }

    /**
     * ViewPager滑动
     */
    public void onPageScrolled(int pagerIndex, int pagerOffset) {
        // Splits the pager's pixel offset across the visible titles to slide the carousel drawing;
        // currentIndex wraps around the adapter's page count.
        this.pageWidth = pagerOffset / this.visibleTitleCount;
        if (this.adapter != null) {
            this.currentIndex = (pagerIndex + 2) % this.adapter.getCount();
        }

        this.invalidate();
    }

    private int measureHeight(int heightMeasureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(heightMeasureSpec);
        int specSize = MeasureSpec.getSize(heightMeasureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            // When the height is not exact, it is the padding plus the larger text size plus 1 px,
            // capped by the spec size under AT_MOST.
            result = (int) (this.getPaddingTop() + this.getPaddingBottom()
                    + Math.max(this.normalTextSize, this.selectedTextSize) + 1);
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    public void setVisbilityTitleCount(int count) {
        this.visibleTitleCount = count;
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        this.itemClickListener = l;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                this.deltaX = 0;
                this.deltaY = 0;
                this.moveCount = 0;
                this.downX = event.getX();
                this.downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                this.moveCount++;
                this.deltaX = Math.abs(event.getX() - this.downX);
                this.deltaY = Math.abs(event.getY() - this.downY);
                break;
            case MotionEvent.ACTION_UP:
                // Counts as a tap only if the finger stayed within 10 px on both axes over at most
                // 10 move events; anything else is ignored.
                if (this.deltaX < 10 && this.deltaY < 10 && this.moveCount <= 10)
                {
                    if (this.itemClickListener != null)
                    {
                        // Each title spans two slots, so the index is downX divided by 2 *
                        // itemWidth; for example, downX 300 with itemWidth 120 gives 1.25,
                        // truncated to 1.
                        int index = (int) (this.downX / this.itemWidth / 2);
                        this.itemClickListener.onItemClick(index, this.titles.get(index));
                    }
                }
                break;
        }
        // Returns true for every event so the view receives the whole gesture, including the
        // ACTION_UP needed for taps.
        return true;
    }

    /**
     * Receives the tapped title's index and its text from the titles array.
     */
    public static interface OnItemClickListener {
        public void onItemClick(int index, String title);
    }
}
