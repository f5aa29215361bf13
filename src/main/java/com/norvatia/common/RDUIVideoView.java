/*
 * VideoView that measures itself from a width and height fixed at construction rather than from
 * the video, within the limits of the parent's measure specs.
 */
package com.norvatia.common;

import android.content.Context;
import android.widget.VideoView;

public class RDUIVideoView extends VideoView {
	private int mvideowidth;
	private int mvideoheight;
	public RDUIVideoView(Context context, int width, int height) {
		super(context);
		this.mvideowidth = width;
		this.mvideoheight = height;
	}
	
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize keeps the stored size only when the spec is UNSPECIFIED; under AT_MOST or
        // EXACTLY it takes the spec's size.
        int width = getDefaultSize(this.mvideowidth, widthMeasureSpec);
        int height = getDefaultSize(this.mvideoheight, heightMeasureSpec);

        setMeasuredDimension(width, height);
    }

}
