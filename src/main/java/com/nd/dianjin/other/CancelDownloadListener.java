/*
 * Negative button of the repeat-download dialog; it only dismisses the dialog, so no download
 * starts.
 */
package com.nd.dianjin.other;

import android.content.DialogInterface;

class CancelDownloadListener implements DialogInterface.OnClickListener{
	
	final OfferAppAdapter adapter;
	
	CancelDownloadListener(OfferAppAdapter adapter){
		this.adapter = adapter;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
	
}
