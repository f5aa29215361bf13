/*
 * Image that moves to the next picture in its list on each click, wraps from the last back to the
 * first, and reports the new index to an optional listener.
 */
package com.norvatia.common;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;

public class RDUISwitchImageView extends RDUIImageView {
	private int curindex;
	private RDUISwitchImageListener listener = null;
	private ArrayList<String> pics = new ArrayList<String>();
	public RDUISwitchImageView(Context context, int defaultstate, String ... strings) {
		// defaultstate must be a valid index into strings, because it picks the first picture
		// shown.
		super(context, strings[defaultstate]);
		for (int i = 0; i < strings.length; i++) {
			pics.add(strings[i]);
		}
		this.curindex = defaultstate;
		this.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				curindex++;
				// Example: with three pictures at index 2, a click moves to 3, which wraps to 0.
				if(curindex >= pics.size()) curindex = 0;
				setPic(pics.get(curindex));
				if(listener != null) listener.onSwitch(curindex);
			}
		});
	}
	
	public void setOnSwitchListener(RDUISwitchImageListener listener)
	{
		this.listener = listener;
	}

}
