/*
 * Callbacks through which RDDownloadFile reports a download's start, percentage progress with
 * total byte length, cancel, error and finish.
 */
package com.norvatia.common;

public interface RDDownloadFileListener {
	public void onDownloadStart();
	public void onDownloadFinished(String title);
	public void onDownloadError();
	public void onDownloadCancel();
	public void onDownloadProgress(int progress, int total);
}
