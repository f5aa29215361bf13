/*
 * A clickable frame holding one centre-cropped ImageView, which ProgressButton uses as its state
 * icon. The two-argument constructor places the image with the caller's layout params, while the
 * one-argument constructor makes it fill the frame. The setBackgroundDrawable overloads load named
 * images through ResourceHelper and apply them as the frame's background.
 */
package com.nd.dianjin.ui.widget.progressbutton;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nd.dianjin.other.ResourceHelper;

/*
 * progressbutton中的imagebutton控件
 */
public class ProgressImageButton extends FrameLayout {

	private ImageView imageView;

	public ProgressImageButton(Context context, FrameLayout.LayoutParams params) {
		super(context);
		imageView = new ImageView(getContext());
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		this.addView(imageView, params);
		// Lets the frame take taps and enter the pressed state, which the two-state background
		// relies on to switch images.
		this.setClickable(true);
		imageView.setAdjustViewBounds(true);
	}

	public ProgressImageButton(Context context) {
		super(context);
		imageView = new ImageView(getContext());
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setAdjustViewBounds(true);
		this.addView(imageView, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT));
		this.setClickable(true);
	}

	public void setBackgroundDrawable(String normalName, String pressedName) {
		// The pressed name is passed before the normal name, the reverse of this method's own
		// parameter order.
		setBackgroundDrawable(ResourceHelper.createTwoStateDrawable(getContext(), pressedName, normalName));
	}

	public void setBackgroundDrawable(String name) {
		setBackgroundDrawable(ResourceHelper.loadDrawable(getContext(), name));
	}

	public void setImageBitmap(Bitmap bitmap) {
		imageView.setImageBitmap(bitmap);
		// The scale type is reapplied after every image change so that each icon stays
		// centre-cropped.
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
	}

	public void setImageDrawable(Drawable image) {
		imageView.setImageDrawable(image);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
	}
}
