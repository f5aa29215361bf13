/*
 * Preferred pixel size that layouts use as the base for fractional child positions and sizes.
 */
package com.norvatia.common;

public interface RDUIPreferSize {
	public int getPreferWidth();
	public int getPreferHeight();
}
