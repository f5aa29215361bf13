/*
 * Handles the reply to a reload of the owning page's app list, stopping the refresh indicator
 * first in both outcomes.
 */
package com.nd.dianjin.other;

import android.widget.Toast;

import com.nd.dianjin.webservice.WebServiceListener;

class ReloadListener extends WebServiceListener {
	final OfferAppListPage owner;

	ReloadListener(OfferAppListPage owner) {
		this.owner = owner;
	}

	@Override
	public void onResponse(int code, Object data) {
		handleResponse(code, (AppListResponse) data);
	}

	public void handleResponse(int code, AppListResponse response) {
		owner.stopRefreshing();
		if (code == 0) {
			owner.onLoadSucceeded(response.getTotalCount(), response
					.getAppList().size());
		} else {
			// On failure, load-more stays enabled only if the category can still add more.
			owner.listView.setPullLoadEnable(AppListManager
					.canAddMore(owner.category));
			Toast.makeText(owner.context, "网络可能有问题,请检查网络",
					Toast.LENGTH_SHORT).show();
		}
	}
}
