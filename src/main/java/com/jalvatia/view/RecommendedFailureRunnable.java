/*
 * Runnable that reports failure code -700 to the button's adListener; the code that posts it
 * checks that a listener is set before posting.
 */
package com.jalvatia.view;

import com.jalvatia.exception.PBException;

class RecommendedFailureRunnable implements Runnable {
	final RecommendedButton button;

	RecommendedFailureRunnable(RecommendedButton button) {
		this.button = button;
	}
	
	@Override
    public void run() {
        button.adListener.onFailedToReceiveAd(new PBException(-700));
    }
}
