package com.nd.dianjin.other;

class LoadMoreRunnable implements Runnable {
	final OfferAppListPage page;

	LoadMoreRunnable(OfferAppListPage page) {
		this.page = page;
	}

	@Override
	public void run() {
		page.loadFirstPage(page.getAdapter().getCount());
	}
}
