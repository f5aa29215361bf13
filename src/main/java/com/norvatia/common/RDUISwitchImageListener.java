/*
 * Receives the new picture index each time RDUISwitchImageView cycles.
 */
package com.norvatia.common;

public interface RDUISwitchImageListener {
	public void onSwitch(int index);
}
