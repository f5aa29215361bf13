/*
 * Overlay that shows a download's title, a horizontal progress bar from 0 to 100 and a cancel
 * button whose press goes to the RDDownloadViewListener. start shows the overlay and resets
 * progress, setProgress updates the bar and the text, and stop hides the overlay. Children are
 * positioned in onLayout as fractions of the preferred size, and onLayout runs on every
 * setLayoutParams call. Call setTitle before progress updates, because the progress text reuses
 * the stored title.
 */
package com.norvatia.common;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

public class RDDownloadingView extends RDUIRelativeLayout {
	private RDUIImageView background;
	private RDUIImageView border;
	private ProgressBar progressbar;
	private TextView textview;
	private Button cancelbutton;
	private String title_;
	private RDDownloadViewListener listener;
	public RDDownloadingView(Context context) {
		super(context);
		
		setupView();
	}
	
	public void setListener(RDDownloadViewListener l)
	{
		listener = l;
	}
	
	private void setupView()
	{
		// The same asset is used twice: a faint layer over the whole area at alpha 90 and a more
		// opaque panel at alpha 200, centred in onLayout.
		background = new RDUIImageView(getContext(), "touming.png");
		background.setAlpha(90);
		addView(background);
		
		border = new RDUIImageView(getContext(), "touming.png");
		border.setAlpha(200);
		addView(border);
		
		textview = new TextView(getContext());
		textview.setGravity(Gravity.CENTER);
		addView(textview);
		
		progressbar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
		progressbar.setProgress(0);
		progressbar.setMax(100);
		addView(progressbar);
		
		cancelbutton = new Button(getContext());
		cancelbutton.setText("取消下载");
		addView(cancelbutton);
		cancelbutton.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no listener the press does nothing; the view never hides itself.
				if(listener != null) listener.onDownloadCancel();
			}
		});
		
		// Because the overlay is clickable it consumes touches, so they do not reach the views
		// underneath.
		this.setClickable(true);
	}
	
	public void setTitle(String title)
	{
		title_ = title;
		textview.setText("正在下载["+title+"]: 0%");
	}
	
	
	public void stop()
	{
		setVisibility(View.INVISIBLE);
	}	
	
	public void start()
	{
		setVisibility(View.VISIBLE);
		setProgress(0, 0);
	}
	
	/**
	 * filesize is in bytes and is shown as whole megabytes by truncation, for example 5767168
	 * bytes shows as 5 MB; a progress of exactly 100 switches the text to a fixed status message.
	 */
	public void setProgress(int progress, double filesize)
	{
		progressbar.setProgress(progress);
		if(progress == 100) textview.setText("解压中...");
		else textview.setText("正在下载["+title_+"]: " + ((int)(filesize / 1024 / 1024)) + "MB " + progress + "%");
	}
	
	

	public void onLayout()
	{
		super.onLayout();

		// Fractions apply to the preferred size. For a 1000x600 view the progress bar is 400x30 at
		// top 273, and its left is (1000 - 400) / 2 = 300.
		background.setLayoutParams(getLayoutParams(0, 0, 1.0, 1.0));
		border.setLayoutParams(getLayoutParams(RDUIRelativeLayout.CENTER_CONTENT, RDUIRelativeLayout.CENTER_CONTENT, 0.5, 0.35));
		textview.setLayoutParams(getLayoutParams(RDUIRelativeLayout.CENTER_CONTENT, 0.325, 0.5, 0.13));
		progressbar.setLayoutParams(getLayoutParams(RDUIRelativeLayout.CENTER_CONTENT, 0.455, 0.4, 0.05));
		cancelbutton.setLayoutParams(getLayoutParams(RDUIRelativeLayout.CENTER_CONTENT, 0.525, 0.2, 0.15));
	}
}
