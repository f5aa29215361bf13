/*
 * Runnable that empties the given ImageMemoryCache when the handler runs it.
 */
package com.nd.dianjin.other;

class ClearCacheTask implements Runnable {

	final ImageMemoryCache cache;

	ClearCacheTask(ImageMemoryCache cache) {
		this.cache = cache;
	}

	@Override
	public void run() {
		cache.clearAll();
	}
}
