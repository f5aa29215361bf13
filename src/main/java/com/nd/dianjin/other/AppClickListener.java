/*
 * Forwards a row's action-button click to the adapter, which dispatches on view id, after logging
 * the row position held in the shared view holder.
 */
package com.nd.dianjin.other;

import android.view.View;

class AppClickListener implements View.OnClickListener {

	final OfferAppAdapter adapter;

	private final OfferAppAdapter.ViewHolder holder;

	AppClickListener(OfferAppAdapter adapter, OfferAppAdapter.ViewHolder holder) {
		this.adapter = adapter;
		this.holder = holder;
	}

	@Override
	public void onClick(View v) {
		Logger.debug("offers", "position=" + holder.position);
		adapter.onClick(v);
	}
}
