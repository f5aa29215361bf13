/*
 * Draws a filled pie wedge, starting at 12 o'clock and sweeping clockwise in proportion to a 0 to
 * 100 percentage, over a fixed background image and in the style's progress colour. onLayout sizes
 * the arc rectangle to the view, onDraw draws with it, and setProgress stores the percentage and
 * requests a redraw.
 */
package com.nd.dianjin.ui.widget.progressbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.nd.dianjin.DianJinPlatform.OfferWallStyle;
import com.nd.dianjin.other.ResourceHelper;

public class RoundProgressView extends View {

	private Paint paint;
	private RectF arcBounds;
	private float progress;
	private OfferWallStyle style;

	public RoundProgressView(Context context, AttributeSet attrs) {
		// Ignores attrs and falls back to the orange style.
		this(context, OfferWallStyle.ORANGE);
	}

	public RoundProgressView(Context context, OfferWallStyle style) {
		super(context);

		this.style = style;

		this.paint = new Paint();
		paint.setAntiAlias(true); // 去毛边
		paint.setColor(ResourceHelper.getStyleConfig(style).getProgressColor());

		setBackgroundDrawable(ResourceHelper.loadDrawable(getContext(), "dianjin_progress_button_bg.png"));

	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Inset by one pixel on the right and bottom so that the wedge stays inside the view;
		// onDraw relies on layout having run first, since arcBounds is set only here.
		arcBounds = new RectF(0.0f, 0.0f, getWidth() - 1, getHeight() - 1);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawArc(arcBounds, -90f, percentToAngle(this.progress), true,
				this.paint);
	}

	private float percentToAngle(float percent) {
		// For example, 25 percent gives 90 degrees, a quarter circle that ends at 3 o'clock.
		return 360.0f * (percent / 100f);
	}

	public void setProgress(float progress) {
		this.progress = progress;
		invalidate();
	}
}
