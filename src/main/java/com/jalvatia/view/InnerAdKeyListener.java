/*
 * Key listener that destroys the InnerAdView on the back key and reports it consumed; every other
 * key returns false so normal handling goes on.
 */
package com.jalvatia.view;

import android.view.KeyEvent;
import android.view.View;

class InnerAdKeyListener implements View.OnKeyListener
{
	final InnerAdView adView;
	
	InnerAdKeyListener(InnerAdView adView) {
		this.adView = adView;
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event)
    {	
        boolean response = false;

        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
        	adView.destroy();
            response = true;
        }

        return response;
    }
}
