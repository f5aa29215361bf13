/*
 * Receives presses of the cancel button in RDDownloadingView.
 */
package com.norvatia.common;

public interface RDDownloadViewListener {
	public void onDownloadCancel();
}
