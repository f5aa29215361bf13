/*
 * Runnable that reloads the page from its first page, passing the adapter's current item count.
 */
package com.nd.dianjin.other;

class ReloadRunnable implements Runnable {
	final OfferAppListPage page;

	ReloadRunnable(OfferAppListPage page) {
		this.page = page;
	}

	@Override
	public void run() {
		page.loadFirstPage(page.getAdapter().getCount());
	}
}
