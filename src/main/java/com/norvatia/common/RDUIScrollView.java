/*
 * Scroll view that lays out equal-size slot views in a grid inside one RDUIRelativeLayout content
 * view, and shows a placeholder image while the grid is empty. setItemSize derives the column
 * count from the preferred width, and each slot index maps to a row and column and then to pixel
 * margins. Expected order: setLP for the size, then setItemSize, then addNullTip, which creates
 * the content view and placeholder, then add, insert or delete slots. Inserting and deleting
 * re-place the later slots so the grid stays packed.
 */
package com.norvatia.common;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class RDUIScrollView extends ScrollView implements RDUIPreferSize {

	private int preferWidth;
	private int preferHeight;
	private RDUIImageView nulltipview;
	/**
	 * Gaps are relative to the item size: 0.3 of the item width between columns and 0.2 of the
	 * item height between rows.
	 */
	private float wgapRatio_ = (float) 0.3, hgapRatio_ = (float) 0.2;
	private int colCount;
	private double itemW;
	private double itemH;
	private RDUIRelativeLayout contentView = null;
	private ArrayList<RDUIRelativeLayout> views = new ArrayList<RDUIRelativeLayout>();
	public RDUIScrollView(Context context) {
		super(context);
	}
	
	/**
	 * setOverScrollMode is looked up by reflection; getMethod throws rather than returning null
	 * when it is missing, and that case is ignored.
	 */
	public void disableOverEffect() {
	    try {
	        Method overScrollModeMethod = this.getClass().
	                getMethod("setOverScrollMode", int.class);
	        if (null != overScrollModeMethod) {
	            overScrollModeMethod.invoke(this, OVER_SCROLL_NEVER);
	        }
	    } catch (NoSuchMethodException e) {
	        // ignore
	    } catch (InvocationTargetException e) {
	        // ignore
	    } catch (IllegalAccessException e) {
	        // ignore
	    }
	}

	public void setItemSize(double itemw, double itemh)
	{
		itemW = itemw;
		itemH = itemh;
		// n columns fit when n widths plus n - 1 gaps fit the width. For a width of 1000, items
		// 200 wide and gaps of 60: (1000 + 60) / 260 truncates to 4, using 980 pixels. An item
		// wider than the view gives 0 columns, and index arithmetic then divides by zero.
		colCount = (int) ((preferWidth + itemW * wgapRatio_) / (itemW + itemW * wgapRatio_));
	}
	
	
	/**
	 * An index at or past the end appends, and a negative index is ignored.
	 */
	public void insertSlotView(RDUIRelativeLayout view, int index)
	{
		if(index >= views.size())
		{
			this.nulltipview.setVisibility(INVISIBLE);
			this.addSlotView(view);
			return;
		}
		else if(index < 0) return ;

		RelativeLayout.LayoutParams lp = this.getItemLayoutParams(index, false);
		view.setLayoutParams(lp);
		contentView.addView(view);
		
		// Each later view moves one slot forward before the new view enters the list, so list
		// positions still match the old slots.
		for(int i = index; i < views.size(); i++)
		{
			RDUIRelativeLayout oldview = views.get(i);
			RelativeLayout.LayoutParams newlp = this.getItemLayoutParams(i + 1, false);
			oldview.setLayoutParams(newlp);
		}
		views.add(index, view);
		
		this.nulltipview.setVisibility(INVISIBLE);
	}
	
	private void updateContentSize(double maxw)
	{
	}

	
	/**
	 * Example with 4 columns and 200x100 items: index 5 is row 1, column 1, so x = 200 * 1.3 = 260
	 * and y = 100 * 1.2 = 120.
	 */
	private RelativeLayout.LayoutParams getItemLayoutParams(int index, boolean resize)
	{
		int rowIndex = index / colCount, colIndex = index % colCount;
		double ltx = 0, lty = 0;
		double x = ltx + colIndex * itemW * (1 + wgapRatio_);
		double y = lty + rowIndex * itemH * (1 + hgapRatio_);
		
		if(itemH + y > this.preferHeight || resize)
		{
			this.updateContentSize(itemH + y);
		}
		
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams((int) itemW, (int) itemH);
		lp.setMargins((int)x, (int)y, 0, 0);
		return lp;
	}
	
	public void deleteSlotView(int index)
	{
		// Out-of-range indices are ignored; later views move back one slot before the view is
		// removed.
		if(index < 0 || index >= views.size()) return ;
		
		for(int i = index + 1; i < views.size(); i++)
		{
			RDUIRelativeLayout oldview = views.get(i);
			RelativeLayout.LayoutParams newlp = this.getItemLayoutParams(i - 1, false);
			oldview.setLayoutParams(newlp);
		}
		
		RDUIRelativeLayout deleteview = views.get(index);
		contentView.removeView(deleteview);
		views.remove(deleteview);
		if(this.views.size() == 0)
		{
			this.nulltipview.setVisibility(VISIBLE);
		}
	}

	/**
	 * Creates the content view only once, sized to the preferred size, so setLP must come first.
	 */
	public void checkContentView()
	{
		if(contentView == null)
		{
			contentView = new RDUIRelativeLayout(getContext());
			RelativeLayout.LayoutParams newlp = new RelativeLayout.LayoutParams(preferWidth, preferHeight);
			newlp.setMargins(0, 0, 0, 0);
			contentView.setLayoutParams(newlp);
			this.addView(contentView);
		}
	}
	public void addSlotView(RDUIRelativeLayout view)
	{
		checkContentView();
		
		view.setLayoutParams(this.getItemLayoutParams(this.views.size(), false));
		views.add(view);
		contentView.addView(view);
		this.nulltipview.setVisibility(INVISIBLE);
	}
	
	/**
	 * Returns the live list; changing it directly bypasses the grid layout.
	 */
	public ArrayList<RDUIRelativeLayout> getItems()
	{
		return this.views;
	}

	/**
	 * Records the preferred size that setItemSize and checkContentView read, without calling any
	 * layout hook.
	 */
	public void setLP(RelativeLayout.LayoutParams lp)
	{
		super.setLayoutParams(lp);
		this.preferWidth = lp.width;
		this.preferHeight = lp.height;
	}
	
	public void addNullTip(RDUIImageView view)
	{
		checkContentView();
		nulltipview = view;
		// The placeholder spans the full width at 27.75% down and is 8.4% tall, measured against
		// the content view's preferred size.
		contentView.addView(nulltipview, 0.0, 0.2775, 1.0, 0.084);
		nulltipview.setVisibility(VISIBLE);
	}
	
	@Override
	public int getPreferWidth() {
		return preferWidth;
	}

	@Override
	public int getPreferHeight() {
		return preferHeight;
	}
}
