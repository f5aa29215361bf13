/*
 * Draws a horizontally centred row of count dots, filling the one at selection and drawing the
 * rest as outlines or filled depending on indicatorStyle, and measures itself to fit them.
 * setCount resets selection to 0, setSeletion clamps it into range, and both request a redraw.
 * onDraw reads count, selection, radius, spacing and the two colours, while onMeasure sizes the
 * view from count, radius and padding.
 */
package com.nd.dianjin.ui.widget.gallery;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * 画廊指针图形指示器<br>
 * icon的数量与count相等，选中的icon位置与selection相等 默认样式为半径5的 空心、黑色 圆圈
 *
 */
public class GalleryIndicator extends View {

	private int count;

	public GalleryIndicator(Context context) {
		super(context);
	}

	/**
	 * 一共有多少页
	 */
	public void setCount(int count) {
		this.count = count;
		// A new count makes the old position meaningless, so the selection restarts at the first
		// dot.
		this.selection = 0;
		invalidate();
	}

	/**
	 * 返回一共有多少页
	 */
	public int getCount() {
		return this.count;
	}

	private int selection = 0;

	/**
	 * 返回选中第几页，位置从0开始
	 */
	public int getSeletion() {
		return this.selection;
	}

	/**
	 * 设定选中第几页，位置从0开始
	 */
	public void setSeletion(int index) {
		// Clamps to 0..count-1: with count 4, index 9 gives 3 and index -2 gives 0. With count 0
		// the upper bound is -1, and the outer max still yields 0.
		this.selection = Math.max(Math.min(index, count - 1), 0);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint paint = new Paint();
		paint.setAntiAlias(true); // 去毛边
		// Left offset that centres the dots: with count 3, radius 5 and spacing 5 on a width of
		// 100, the row is 3*10 + 2*5 = 40 wide, so start is 30.
		float start = (getWidth() - (radius * 2 * count + spacing * (count - 1))) / 2.0f;
		for (int i = 0; i < count; i++) {
			final float left = getPaddingLeft() + start + i * (spacing + radius + radius);
			final float top = getPaddingTop();
			if (i == selection) {
				paint.setColor(selectedColor);
				paint.setStyle(Paint.Style.FILL); // 实心
			} else {
				paint.setColor(unselectedColor);
				// Only style 1 outlines unselected dots; any other value fills them.
				if (indicatorStyle == 1) {
					paint.setStyle(Paint.Style.STROKE); // 空心
				} else {
					paint.setStyle(Paint.Style.FILL); // 实心
				}
			}
			// Each centre advances by one diameter plus spacing, so in the example above the
			// centres fall at 35, 50 and 65 plus left padding, vertically centred on the view's
			// height.
			canvas.drawCircle(getPaddingLeft() + start + radius + i * (spacing + radius + radius),
					getHeight() / 2, radius, paint);
		}
	}

	// 未选中icon样式 1=圈圈
	private int indicatorStyle = 1;

	// icon半径
	private float radius = 5;
	// 选中颜色
	private int selectedColor = Color.parseColor("#000000");
	// 未选中颜色
	private int unselectedColor = Color.parseColor("#000000");
	// 相邻icon间隔
	private float spacing = 5;

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSize;
		int heightSize;

		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		widthSize = MeasureSpec.getSize(widthMeasureSpec);

		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		heightSize = MeasureSpec.getSize(heightMeasureSpec);

		// Natural width is horizontal padding plus count diameters plus count-1 gaps of one
		// radius, plus 1; with count 3, radius 5 and no padding that is 30 + 10 + 1 = 41.
		if (widthMode == MeasureSpec.EXACTLY) {
			// Parent has told us how big to be. So be it.

		} else if (widthMode == MeasureSpec.AT_MOST) {
			// Parent has told us how big we can be. Don't be larger
			// than that.

			widthSize = Math.min(
					(int) (getPaddingLeft() + getPaddingRight() + (count) * radius * 2 + (count - 1) * radius + 1),
					widthSize);
		} else {
			// The parent has not given us any size constraints. So go
			// with our natural size.
			widthSize = (int) (getPaddingLeft() + getPaddingRight() + (count) * radius * 2 + (count - 1) * radius + 1);
		}

		// Natural height is one diameter plus vertical padding plus 1, which is 11 for the default
		// radius of 5.
		if (heightMode == MeasureSpec.EXACTLY) {
			// Parent has told us how big to be. So be it.
		} else if (heightMode == MeasureSpec.AT_MOST) {
			// Parent has told us how big we can be. Don't be larger
			// than that.
			heightSize = Math.min((int) (getPaddingTop() + getPaddingBottom() + radius * 2 + 1), heightSize);
		} else {
			heightSize = (int) (getPaddingTop() + getPaddingBottom() + radius * 2 + 1);
		}

		setMeasuredDimension(widthSize, heightSize);

	}
}
