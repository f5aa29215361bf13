/*
 * Handles the reply to a request for another page of offer apps by updating the owning page's list
 * view, progress indicator and optional page listener. The number of apps already shown is fixed
 * when the listener is built. It decides the new total passed on success, and whether a failure
 * shows the error view or only resets load-more.
 */
package com.nd.dianjin.other;

import android.widget.Toast;

import com.nd.dianjin.webservice.WebServiceListener;

class NextPageListener extends WebServiceListener {
	final OfferAppListPage owner;

	private final int currentAppListCount;

	NextPageListener(OfferAppListPage owner, int currentAppListCount) {
		this.owner = owner;
		this.currentAppListCount = currentAppListCount;
	}

	@Override
	public void onResponse(int code, Object data) {
		handleResponse(code, (AppListResponse) data);
	}

	public void handleResponse(int code, AppListResponse response) {
		owner.stopRefreshing();
		owner.listView.setPullRefreshEnable(true);
		owner.hideProgress();
		if (code == 0) {
			if (currentAppListCount == 0) {
				owner.listView.setPullRefreshEnable(true);
				owner.updateRefreshTime();
			}
			owner.listView.stopLoadMore();
			Logger
					.info("OfferAppActivity",
							"refreshListOnResponseSucceeded currentAppListCount="
									+ currentAppListCount
									+ "---response.getAppList().size()="
									+ response.getAppList().size());
			// The new shown count is the old count plus this page's size; for example, 20 already
			// shown and 10 returned gives 30.
			owner.onLoadSucceeded(response.getTotalCount(),
					currentAppListCount + response.getAppList().size());
			if (owner.pageListener != null)
				owner.pageListener.onSuccess();
		} else {
			if (owner.pageListener != null)
				owner.pageListener.onFailure();
			if (currentAppListCount == 0) {
				owner.showErrorView();
			} else {
				owner.listView.resetLoadMore();
			}
			Toast.makeText(owner.context, "网络可能有问题,请检查网络",
					Toast.LENGTH_SHORT).show();
		}
	}

}
