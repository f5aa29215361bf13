/*
 * Positive button of the repeat-download dialog: it starts the download for the captured app
 * through the adapter, then dismisses the dialog.
 */
package com.nd.dianjin.other;

import android.content.DialogInterface;

class ConfirmDownloadListener implements DialogInterface.OnClickListener {
	
	final OfferAppAdapter adapter;
	
	private final AppBean appBean;
	
	ConfirmDownloadListener(OfferAppAdapter adapter, AppBean appBean){
		this.adapter = adapter;
		this.appBean = appBean;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		adapter.downloadApp(appBean);
		dialog.cancel();
	}
	
}
