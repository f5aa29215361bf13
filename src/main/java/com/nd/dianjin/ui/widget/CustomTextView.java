/*
 * Draws its text rotated 30 degrees clockwise about the view's centre, on a green background that
 * onDraw leaves unrotated.
 */
package com.nd.dianjin.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.widget.TextView;

public class CustomTextView extends TextView {

	public CustomTextView(Context context) {
		super(context);
		setBackgroundColor(Color.GREEN);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.rotate(30, getMeasuredWidth() / 2, getMeasuredHeight() / 2);
		super.onDraw(canvas);
	}
}
