/* Stand-in for the old Google AdMob SDK (com.google.ads), an ad service no registry serves: only the members the jalvatia banners call. */
package com.google.ads;

public interface Ad {
}
