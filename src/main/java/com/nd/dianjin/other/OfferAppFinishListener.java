/*
 * Click listener that closes the given offer activity by calling finish on it when any bound view
 * is clicked.
 */
package com.nd.dianjin.other;

import android.view.View;

import com.nd.dianjin.activity.OfferAppActivity;

public class OfferAppFinishListener implements View.OnClickListener {

	final OfferAppActivity activity;

	public OfferAppFinishListener(OfferAppActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
	}

}
