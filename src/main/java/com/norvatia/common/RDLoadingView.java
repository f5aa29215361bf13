/*
 * Overlay with a message and an optional spinner, layered over a faint full-area image and a
 * centred panel. start and stop only toggle visibility, and setText changes the message and shows
 * or hides the spinner. Children are re-placed in onLayout each time layout params are set.
 */
package com.norvatia.common;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

public class RDLoadingView extends RDUIRelativeLayout {
	private RDUIImageView background;
	private RDUIImageView border;
	private ProgressBar progressbar;
	private TextView textview;
	private String title;
	public RDLoadingView(Context context) {
		super(context);
		
		setupView();
	}
	
	private void setupView()
	{
		// Because the overlay is clickable it consumes touches, so the views underneath do not
		// react while it is shown.
		this.setClickable(true);
		
		background = new RDUIImageView(getContext(), "touming.png");
		background.setAlpha(90);
		addView(background);
		
		border = new RDUIImageView(getContext(), "touming.png");
		border.setAlpha(200);
		addView(border);
		
		textview = new TextView(getContext());
		textview.setGravity(Gravity.CENTER);
		addView(textview);
		
		progressbar = new ProgressBar(getContext());
		addView(progressbar);
	}
	
	/**
	 * ani is unboxed, so it must not be null; INVISIBLE hides the spinner but keeps its space.
	 */
	public void setText(String text, Boolean ani)
	{
		textview.setText(text);
		if(ani)
			progressbar.setVisibility(View.VISIBLE);
		else
			progressbar.setVisibility(View.INVISIBLE);
	}
	
	public void start()
	{
		setVisibility(View.VISIBLE);
	}

	public void stop()
	{
		setVisibility(View.INVISIBLE);
	}
	
	public void onLayout()
	{
		super.onLayout();
		background.setLayoutParams(getLayoutParams(0, 0, 1.0, 1.0));
		border.setLayoutParams(getLayoutParams(RDUIRelativeLayout.CENTER_CONTENT, RDUIRelativeLayout.CENTER_CONTENT, 0.5, 0.2));
		textview.setLayoutParams(getLayoutParams(RDUIRelativeLayout.CENTER_CONTENT, RDUIRelativeLayout.CENTER_CONTENT, 0.4, 0.2));
		// The spinner sits 26% in from the left edge and takes 7% of the preferred width and 7% of
		// the preferred height, vertically centred.
		progressbar.setLayoutParams(getLayoutParams(0.26, RDUIRelativeLayout.CENTER_CONTENT, 0.07, 0.07));
	}
}
