/*
 * Draws a horizontal progress bar as a fixed background image with a foreground image that is
 * resized to the filled fraction of the measured width. The foreground image depends on the colour
 * style. setProgress clamps the value and resizes the foreground at once on the creating thread,
 * or posts the resize to the UI thread from any other thread. onMeasure resizes it again whenever
 * the width changes.
 */
package com.nd.dianjin.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nd.dianjin.other.ProgressUpdateRunnable;
import com.nd.dianjin.other.DrawableUtils;

import java.util.HashMap;

public class CustomProgressBar extends FrameLayout {

	private Context context;
	private int measuredWidth;
	private ImageView progressView;
	private ImageView backgroundView;
	private int max = 100;
	private float progress;
	/**
	 * The id of the constructing thread, taken as the UI thread when deciding whether a resize can
	 * run directly.
	 */
	private long threadId;

	private HashMap<DownloadBar.ColorStyle, String> backgroundNames = new HashMap<DownloadBar.ColorStyle, String>();
	private String backgroundImage = "dianjin_progress_background.9.png";
	@SuppressWarnings("unused")
	private String tag = "CustomProgressBar";

	public CustomProgressBar(Context context, DownloadBar.ColorStyle colorStyle) {
		super(context);
		this.context = context;
		threadId = Thread.currentThread().getId();
		initBackgroundNames();

		progressView = new ImageView(context);
		progressView.setVisibility(View.INVISIBLE);

		backgroundView = new ImageView(context);

		try {
			progressView.setBackgroundDrawable(DrawableUtils.getDrawable(context, backgroundNames.get(colorStyle)));
			backgroundView.setBackgroundDrawable(DrawableUtils.getDrawable(context, backgroundImage));
		} catch (Exception e) {
			e.printStackTrace();
		}
		addView(backgroundView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(progressView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Only a new or changed width triggers a resize, so repeated measures at the same size do
		// no work.
		if (measuredWidth == 0 || this.measuredWidth != MeasureSpec.getSize(widthMeasureSpec)) {
			measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
			updateProgressWidth();
		}
	}

	private void initBackgroundNames() {
		backgroundNames.put(DownloadBar.ColorStyle.BLUE, "dianjin_progressbar_background_default.9.png");
		backgroundNames.put(DownloadBar.ColorStyle.BROWN, "dianjin_progress_foreground_brown.9.png");
		backgroundNames.put(DownloadBar.ColorStyle.ORANGE, "dianjin_progress_foreground_orange.9.png");
		backgroundNames.put(DownloadBar.ColorStyle.PINK, "dianjin_progress_foreground_pink.9.png");
	}

	/**
	 * Negative values are ignored and the previous max is kept.
	 */
	public void setMax(int max) {
		if (max >= 0) {
			this.max = max;
		}
	}

	/**
	 * Values are clamped to 0..max; for example, with max 100, setting 150 stores 100.
	 */
	public synchronized void setProgress(float progress) {
		if (progress < 0) {
			this.progress = 0;
		} else if (progress > max) {
			this.progress = max;
		} else
			this.progress = progress;
		updateProgress();
	}

	public synchronized void updateProgress() {

		if (threadId == Thread.currentThread().getId()) {
			updateProgressWidth();
		} else {
			((Activity) context).runOnUiThread(new ProgressUpdateRunnable(this));
		}
	}

	/**
	 * Static entry point that lets ProgressUpdateRunnable reach the private resize method.
	 */
	public static void updateProgressOf(CustomProgressBar target) {
		target.updateProgressWidth();
	}

	private void updateProgressWidth() {
		float ratio = progress / max;
		// The foreground shows only when it would be wider than 10 px. For example, with width 200
		// and max 100, progress 25 gives 50 px wide, but progress 4 gives 8 px and hides it.
		if (ratio * measuredWidth > 10 && measuredWidth != 0) {
			int width = (int) (ratio * measuredWidth);
			if (progressView.getVisibility() != View.VISIBLE) {
				progressView.setVisibility(View.VISIBLE);
			}
			progressView.setLayoutParams(new FrameLayout.LayoutParams(width, LayoutParams.MATCH_PARENT));
		} else {
			if (progressView.getVisibility() == View.VISIBLE) {
				progressView.setVisibility(View.INVISIBLE);
			}
		}
	}
}
