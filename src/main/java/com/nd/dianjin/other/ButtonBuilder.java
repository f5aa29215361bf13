/*
 * A fluent builder that creates one Button from the context at construction and applies each
 * setter to that same button. Each setter returns the builder, so calls chain. getButton returns
 * the live button, so setter calls made later still affect it.
 */
package com.nd.dianjin.other;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.Button;

/**
 * Button构建者
 */
public class ButtonBuilder {

	private Button button;
	private Context context;

	public ButtonBuilder(Context context) {
		this.context = context;
		button = new Button(this.context);
	}

	/**
	 * 功	能：设置按钮的背景(图片路径)
	 * 参	数：@param normalImagePath
	 * 参	数：@param pressedImagePath
	 * 返	回: ButtonBuilder
	 */
	public ButtonBuilder setBackgroundImages(String normalImagePath,
			String pressedImagePath) {
		// This method takes the normal path first, but ResourceHelper takes the pressed path
		// first, hence the swapped arguments. Images are read from asset files.
		ResourceHelper.setButtonBackground(context, button, pressedImagePath,
				normalImagePath);
		return this;
	}
	
	/**
	 * 功	能：设置按钮的背景(资源路径)
	 * 参	数：@param normalImagePath
	 * 参	数：@param pressedImagePath
	 * 返	回: ButtonBuilder
	 */
	public ButtonBuilder setBackgroundResources(String normalImagePath,
			String pressedImagePath) {
		// Same argument swap as setBackgroundImages, but the images are resolved through
		// DrawableUtils instead of asset files.
		ResourceHelper.setButtonDrawableBackground(context, button,
				pressedImagePath, normalImagePath);
		return this;
	}

	public ButtonBuilder setLayoutParams(ViewGroup.LayoutParams params) {
		button.setLayoutParams(params);
		return this;
	}

	public ButtonBuilder setFocusable(boolean isFocusable) {
		button.setFocusable(isFocusable);
		return this;
	}

	public ButtonBuilder setTextColor(int color) {
		button.setTextColor(color);
		return this;
	}

	public ButtonBuilder setTextSize(float size) {
		button.setTextSize(size);
		return this;
	}

	public ButtonBuilder setText(String text) {
		button.setText(text);
		return this;
	}
	
	public ButtonBuilder setGravity(int gravity) {
		button.setGravity(gravity);
		return this;
	}

	public Button getButton() {
		return this.button;
	}

}
