/*
 * RelativeLayout that places children from fractions of its own preferred size, which
 * getLayoutParams turns into pixel sizes and top-left margins. The preferred size comes from
 * setPreferSize or from setLayoutParams. setLayoutParams also calls the empty onLayout hook, where
 * subclasses re-place their children.
 */
package com.norvatia.common;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

public class RDUIRelativeLayout extends RelativeLayout implements RDUIPreferSize {
	protected int preferWidth;
	protected int preferHeight;
	/**
	 * Sentinels: CENTER_CONTENT is meant for left or top, and WRAP_CONTENT for width or height.
	 */
	public static double CENTER_CONTENT = -2.0;
	public static double WRAP_CONTENT = -1.0;
	public RDUIRelativeLayout(Context context) {
		super(context);
	}
	
	public void setPreferSize(int width, int height)
	{
		preferWidth = width;
		preferHeight = height;
	}

	@Override
	public int getPreferWidth() {
		return preferWidth;
	}

	@Override
	public int getPreferHeight() {
		return preferHeight;
	}

	/**
	 * Example: preferred size 1000x600 with left CENTER_CONTENT, top 0.5, width 0.4 and height 0.1
	 * gives 400x60 pixels, left (1000 - 400) / 2 = 300 and top 300.
	 */
	public LayoutParams getLayoutParams(double left, double top, double width, double height)
	{
		int twidth = this.getPreferWidth(), theight = this.getPreferHeight();
		int dwidth = (int) (twidth * width), dheight = (int) (theight * height);
		if(width == RDUIRelativeLayout.WRAP_CONTENT) dwidth = LayoutParams.WRAP_CONTENT;
		if(height == RDUIRelativeLayout.WRAP_CONTENT) dheight = LayoutParams.WRAP_CONTENT;
		LayoutParams lp = new LayoutParams(dwidth, dheight);
		int dleft = (int) (twidth * left), dtop = (int) (theight * top);
		if(left == RDUIRelativeLayout.CENTER_CONTENT) dleft = (twidth - dwidth) / 2;
		if(top == RDUIRelativeLayout.CENTER_CONTENT) dtop = (theight - dheight) / 2;
		lp.setMargins(dleft, dtop, 0, 0);
		return lp;
	}
	
	public void addCenterView(View child, double width, double height)
	{
		// Centres by fraction, so a width of 0.5 gives a left of 0.25.
		double left = (1.0 - width) / 2.0, top = (1.0 - height) / 2.0;
		addView(child, left, top, width, height);
	}
	
	public void addView(View child, double left, double top, double width, double height)
	{
		child.setLayoutParams(getLayoutParams(left, top, width, height));
		this.addView(child);
	}
	
	public void addScrollView(RDUIScrollView child, double left, double top, double width, double height)
	{
		child.setLP(getLayoutParams(left, top, width, height));
		this.addView(child);
	}
	
	public void addLayout(RDUIRelativeLayout child, double left, double top, double width, double height)
	{
		child.setLayoutParams(getLayoutParams(left, top, width, height));
		this.addView(child);
	}
	public void addView(View child, int index, double left, double top, double width, double height)
	{
		child.setLayoutParams(getLayoutParams(left, top, width, height));
		this.addView(child, index);
	}
	
	public void onLayout()
	{
		
	}
	/**
	 * onLayout runs after every call, so a subclass must create its child fields before its layout
	 * params are first set; the subclasses here do this in their constructors.
	 */
	public void setLayoutParams (LayoutParams lp)
	{
		super.setLayoutParams(lp);
		preferWidth = lp.width;
		preferHeight = lp.height;
		onLayout();
	}
}
