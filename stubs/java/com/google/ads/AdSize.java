/* Stand-in for the old Google AdMob SDK (com.google.ads), an ad service no registry serves: only the members the jalvatia banners call. */
package com.google.ads;

public class AdSize {
	public static final AdSize BANNER = new AdSize(320, 50);
	public static final AdSize IAB_LEADERBOARD = new AdSize(728, 90);

	final int width;
	final int height;

	public AdSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
