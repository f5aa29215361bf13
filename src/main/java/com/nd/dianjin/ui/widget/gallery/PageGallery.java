/*
 * A Gallery that moves exactly one item per fling and hands back vertical-only drags. onFling
 * turns a fling into a single left or right key press, and onTouchEvent records the down position
 * so that later moves can be compared with it.
 */
package com.nd.dianjin.ui.widget.gallery;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * 滚动画廊
 *
 */
public class PageGallery extends Gallery {

	public PageGallery(Context context) {
		super(context);
	}

	/**
	 * 手势 画廊滑动事件
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// A rightward swipe reveals the previous item, so it maps to the left key, and a fling
		// with no horizontal change falls to the right key. Returning true consumes the fling, so
		// the default momentum scroll does not also run.
		if (isFlingRight(e1, e2)) {
			onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
		} else {
			onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
		}
		return true;
	}

	private boolean isFlingRight(MotionEvent e1, MotionEvent e2) {
		return e2.getX() > e1.getX();
	}

	private float downX = 0.0f;
	private float downY = 0.0f;

	/**
	 * 拦截上下滑动事件
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		final int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			downY = event.getY();
		}
		if (action == MotionEvent.ACTION_MOVE) {
			float x = event.getX();
			float y = event.getY();

			// A move whose x matches the down x exactly but whose y differs is reported as
			// unhandled; any horizontal drift, however small, goes on to Gallery.
			if (x == downX && (y < downY || y > downY)) {
				return false;
			}

		}

		return super.onTouchEvent(event);

	}

}
