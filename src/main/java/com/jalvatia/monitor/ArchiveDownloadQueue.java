/*
 * Declares a Binder contract with three calls: test whether a URL is queued, add a URL, and read
 * an integer size.
 */
package com.jalvatia.monitor;

import android.os.IInterface;
import android.os.RemoteException;

public interface ArchiveDownloadQueue extends IInterface {
	boolean isAddedToDownloadQueue(String url) throws RemoteException;

	void addToDownloadQueue(String url) throws RemoteException;

	int getSize() throws RemoteException;
}
