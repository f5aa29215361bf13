/*
 * Creates an image view from a picture name and adds it to a layout at a fractional position and
 * size.
 */
package com.norvatia.common;

import android.app.Activity;

public class RDUIUtils {
	public static void loadImage(Activity activity, RDUIRelativeLayout layout, String picname, double left, double top, double width, double height)
	{
		RDUIImageView image = new RDUIImageView(activity, picname);
		layout.addView(image, left, top, width, height);
	}
}
