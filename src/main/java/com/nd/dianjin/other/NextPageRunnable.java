/*
 * Runnable that asks the given page to load its next page.
 */
package com.nd.dianjin.other;

class NextPageRunnable implements Runnable {

	final OfferAppListPage page;

	NextPageRunnable(OfferAppListPage page) {
		this.page = page;
	}

	@Override
	public void run() {
		page.loadNextPage();
	}

}
