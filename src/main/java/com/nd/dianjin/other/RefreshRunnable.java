package com.nd.dianjin.other;

class RefreshRunnable implements Runnable {

	final OfferAppListPage page;

	RefreshRunnable(OfferAppListPage page) {
		this.page = page;
	}

	@Override
	public void run() {
		page.loadNextPage();
	}

}
