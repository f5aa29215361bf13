/*
 * Access-ordered LinkedHashMap backing ImageMemoryCache's hard cache. When an insert makes it
 * exceed 15 entries, the least recently accessed bitmap is moved into the static soft-reference
 * map instead of being lost.
 */
package com.nd.dianjin.other;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.LinkedHashMap;
import java.util.Map;

class LruBitmapMap extends LinkedHashMap<String, Bitmap> {

	private static final long serialVersionUID = -7547187865297433349L;

	final ImageMemoryCache owner;

	LruBitmapMap(ImageMemoryCache owner, int capacity, float factor,
			boolean accessOrder) {
		super(capacity, factor, accessOrder);

		this.owner = owner;
	}

	// Entries beyond 15 are moved to the soft reference cache
	@Override
	protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
		if (size() > 15) {
			ImageMemoryCache.softCache.put(eldest.getKey(),
					new SoftReference<Bitmap>(eldest.getValue()));
			return true;
		} else {
			return false;
		}
	}
}
