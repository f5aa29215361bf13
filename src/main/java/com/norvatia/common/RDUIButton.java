/*
 * Image button with a normal and a highlight picture. Buttons chained through nextBtn and prevBtn
 * form a group in which activating one button deactivates all the others.
 */
package com.norvatia.common;

import android.content.Context;

public class RDUIButton extends RDUIImageView {
	public String normalPic;
	/**
	 * Must be set before the button is activated, because updateImage passes it to setPic.
	 */
	public String highlightPic;
	private boolean buttonActivity = false;
	public RDUIButton nextBtn;
	public RDUIButton prevBtn;
	public RDUIButton(Context context, String picname) {
		super(context, picname);
		normalPic = picname;
	}

	private void updateImage()
	{
		if(this.buttonActivity)
			this.setPic(this.highlightPic);
		else this.setPic(this.normalPic);
	}
	
	/**
	 * Walks the chain in both directions; the links must not form a cycle, or a walk never ends.
	 * Deactivating does not recurse, since mutexOther runs only when activating.
	 */
	private void mutexOther()
	{
		RDUIButton btn = this;
		while((btn = btn.nextBtn) != null) 
			btn.setButtonActivity(false);
		btn = this;
		while((btn = btn.prevBtn) != null) 
			btn.setButtonActivity(false);
	}
	
	public void setButtonActivity(boolean activity)
	{
		this.buttonActivity = activity;
		this.updateImage();
		if(activity) this.mutexOther();
		
	}
}
