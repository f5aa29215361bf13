package com.jalvatia.monitor;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The caller's side of ArchiveDownloadQueueStub across processes.
 */
class DownloadQueueProxy implements ArchiveDownloadQueue {
	private static final String DESCRIPTOR = "com.jalvatia.monitor.IArchiveDownloadQueue";

	private final IBinder remote;

	DownloadQueueProxy(IBinder remote) {
		this.remote = remote;
	}

	@Override
	public IBinder asBinder() {
		return remote;
	}

	@Override
	public boolean isAddedToDownloadQueue(String url) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeString(url);
			remote.transact(ArchiveDownloadQueueStub.TRANSACTION_isAddedToDownloadQueue, data, reply, 0);
			reply.readException();
			return reply.readInt() != 0;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public void addToDownloadQueue(String url) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			data.writeString(url);
			remote.transact(ArchiveDownloadQueueStub.TRANSACTION_addToDownloadQueue, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public int getSize() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(DESCRIPTOR);
			remote.transact(ArchiveDownloadQueueStub.TRANSACTION_getSize, data, reply, 0);
			reply.readException();
			return reply.readInt();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}
}
