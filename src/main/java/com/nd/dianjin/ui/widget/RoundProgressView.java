/*
 * Draws a circular progress indicator by painting the background bitmap and then a filled blue pie
 * wedge. The wedge starts at the top (-90 degrees) and sweeps clockwise in proportion to progress.
 * The bitmap is loaded once into a static field by the first instance constructed, and its size
 * alone sets the view's measured size, ignoring the parent's constraints. setProgress stores a
 * 0–100 percentage and invalidates the view so onDraw repaints.
 */
package com.nd.dianjin.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.nd.dianjin.other.ResourceHelper;

public class RoundProgressView extends View {

	private Paint paint = new Paint();

	private static Bitmap backgroundBitmap;

	private float progress;

	private final static int progressColor = android.graphics.Color
			.parseColor("#06aaf6");

	public RoundProgressView(Context context, AttributeSet attr) {
		this(context);
	}

	public RoundProgressView(Context context) {
		super(context);
		paint.setAntiAlias(true);
		if (backgroundBitmap == null) {
			backgroundBitmap = ResourceHelper.loadBitmap(getContext(),
					"dianjin_progress_button_bg.png");
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setColor(progressColor);
		canvas.drawBitmap(backgroundBitmap, 0, 0, paint);
		canvas.drawArc(
				new RectF(0, 0, backgroundBitmap.getWidth() - 1,
						backgroundBitmap.getHeight() - 1), -90,
				sweepAngle(progress), true, paint);
	}

	private float sweepAngle(float progress) {
		// For example, progress 25 gives 360 * 0.25 = 90 degrees, a quarter circle.
		return 360 * (progress / 100);
	}

	public void setProgress(float progress) {
		this.progress = progress;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(measureWidth(widthMeasureSpec),
				measureHeight(heightMeasureSpec));
	}

	private int measureWidth(int measureSpec) {
		return backgroundBitmap.getWidth();
	}

	private int measureHeight(int measureSpec) {
		return backgroundBitmap.getHeight();
	}
}
