/*
 * Shows an image in a floating system window that the user can drag and that snaps to the left or
 * right screen edge on release. The constructor reads the start position from shared preferences,
 * and removeFromWindow writes it back, so a later instance reopens where the last one was left. On
 * a touch, ACTION_DOWN records the finger offset, ACTION_MOVE moves the window, and ACTION_UP
 * snaps it to an edge and counts a move under 5 pixels as a click. DianJinPlatform.sContext must
 * be set before construction, and addToWindow must come before setPosition.
 */
package com.nd.dianjin.ui.widget.floatview;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;

import com.nd.dianjin.DianJinPlatform;
import com.nd.dianjin.other.DensityUtil;

public class FloatView extends ImageView {

	private Context appContext;
	private WindowManager windowManager;
	private WindowManager.LayoutParams layoutParams;

	// 按下时手指在view内的坐标
	private Point downPoint = new Point();
	// 按下时手指在屏幕上的坐标
	private Point pressPoint = new Point();
	// 当前手指触屏的坐标
	private Point currentPoint = new Point();

	public FloatView(Context srcContext) {
		super(srcContext);

		appContext = srcContext.getApplicationContext();
		windowManager = (WindowManager) appContext
				.getSystemService(Context.WINDOW_SERVICE);

		initLayoutParams();
	}

	public void addToWindow() {
		windowManager.addView(this, layoutParams);
	}

	public void removeFromWindow() {
		try {
			if (windowManager != null) {
				windowManager.removeView(this);
				// Saved only after removeView succeeds; if removal throws, the position is not
				// stored.
				savePosition();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置浮动窗的坐标
	 * 
	 * @param x
	 *            注意x坐标为0，则靠左
	 * @param y
	 */
	public void setPosition(int x, int y) {

		int screenWidth = getScreenWidth();
		// Only the side is kept: with a screen width of 1080, x 600 jumps to 1080, while x 400
		// becomes 0.
		if (x > screenWidth / 2) {
			layoutParams.x = screenWidth;
		} else {
			layoutParams.x = 0;
		}

		layoutParams.y = y;

		windowManager.updateViewLayout(this, layoutParams);
	}

	private void initLayoutParams() {
		layoutParams = new WindowManager.LayoutParams();
		// TYPE_PHONE places the window above ordinary app windows; NOT_FOCUSABLE and
		// NOT_TOUCH_MODAL let key input and outside touches reach the windows below.
		layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		layoutParams.format = PixelFormat.RGBA_8888;

		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

		layoutParams.gravity = Gravity.LEFT | Gravity.TOP;

		// With nothing saved, the window starts at x 0 and at the screen height as y, which is the
		// bottom.
		Point position = getPosition();

		layoutParams.x = position.x;

		layoutParams.y = position.y;

		layoutParams.width = DensityUtil.toPixels(appContext, 72);
		layoutParams.height = DensityUtil.toPixels(appContext, 72);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		Rect rect = new Rect();
		getWindowVisibleDisplayFrame(rect);

		currentPoint.x = (int) (event.getRawX());
		// Subtracting the visible frame's top puts the raw screen y in the same space as
		// layoutParams.y under TOP gravity.
		currentPoint.y = (int) (event.getRawY()) - rect.top;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downPoint.x = (int) event.getX();
			downPoint.y = (int) event.getY();

			pressPoint.x = currentPoint.x;
			pressPoint.y = currentPoint.y;

			break;

		case MotionEvent.ACTION_MOVE:
			moveWithTouch();
			break;
		case MotionEvent.ACTION_UP:
			snapToEdge();
			handleClick();

			postInvalidate();
			break;

		default:
			break;
		}

		// Always consuming the event keeps the following MOVE and UP events coming here.
		return true;
	}

	/**
	 * Compares the release point with the press point: a drift below 5 pixels on both axes, such
	 * as 3 and 4, calls performClick.
	 */
	private void handleClick() {
		// 点击事件处理
		if (Math.abs(currentPoint.x - pressPoint.x) < 5
				&& Math.abs(currentPoint.y - pressPoint.y) < 5) {
			performClick();
		}
	}

	private void savePosition() {
		SharedPreferences.Editor editor = DianJinPlatform.sContext.getSharedPreferences(
				"flowview_share", Context.MODE_PRIVATE).edit();
		editor.putInt("key_start_x", layoutParams.x);
		editor.putInt("key_start_y", layoutParams.y);
		editor.commit();
	}

	// 读取保存的浮动窗坐标
	private Point getPosition() {

		Point point = new Point();

		SharedPreferences preferences = DianJinPlatform.sContext
				.getSharedPreferences("flowview_share",
						Context.MODE_PRIVATE);

		point.x = preferences.getInt("key_start_x", 0);
		point.y = preferences.getInt("key_start_y", getScreenHeight());

		return point;
	}

	private int getScreenWidth() {
		return (windowManager != null) ? windowManager.getDefaultDisplay()
				.getWidth() : 0;
	}

	private int getScreenHeight() {
		return (windowManager != null) ? windowManager.getDefaultDisplay()
				.getHeight() : 0;
	}

	/**
	 * 手指松开，处理图标的归宿
	 */
	private void snapToEdge() {
		int screenWidth = getScreenWidth();

		// Decides the side from the window's left edge (finger x minus its offset inside the
		// view), not from the finger itself.
		if (currentPoint.x - downPoint.x > screenWidth / 2) {
			layoutParams.x = screenWidth;
		} else {
			layoutParams.x = 0;
		}

		windowManager.updateViewLayout(this, layoutParams);
	}

	/**
	 * 跟随手指移动view
	 * 
	 */
	private void moveWithTouch() {
		// Subtracting the down offset keeps the same point of the image under the finger while
		// dragging.
		layoutParams.x = currentPoint.x - downPoint.x;
		layoutParams.y = currentPoint.y - downPoint.y;
		windowManager.updateViewLayout(this, layoutParams);
	}

}
