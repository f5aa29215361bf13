/*
 * MediaController whose show and hide overrides do nothing, so calls from the player do not change
 * its visibility. Only showAll and hideAll change it, through the superclass.
 */
package com.norvatia.common;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.MediaController;

public class RDUIMediaController extends MediaController {

	public RDUIMediaController(Context context) {
		super(context);
		
	}

	
	@Override 
    public void show(int time) 
    { 
    } 
	
	@Override 
    public void show() 
    { 
    } 
	
	@Override 
    public void hide() 
    { 
    } 
	
	public void hideAll() 
    { 
		super.hide();
    } 
	
	public void showAll() 
    { 
		// A timeout of 0 keeps the controller shown until hideAll is called.
		super.show(0);
    } 
	
	@Override 
    public boolean dispatchKeyEvent(KeyEvent event) 
    { 
        // Returning false means the controller handles no key events, so they are not consumed
        // here.
        return false; 
    } 
}
