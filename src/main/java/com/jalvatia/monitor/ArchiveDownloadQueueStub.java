/*
 * Receiving side of that contract: a Binder that registers itself under a fixed descriptor and
 * turns incoming transaction codes 1 to 3 into calls on the abstract queue methods that a subclass
 * implements. Callers holding only an IBinder go through asInterface to get either this local
 * object or a proxy.
 */
package com.jalvatia.monitor;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class ArchiveDownloadQueueStub extends Binder implements
		ArchiveDownloadQueue {
	private static final String DESCRIPTOR = "com.jalvatia.monitor.IArchiveDownloadQueue";
	static final int TRANSACTION_isAddedToDownloadQueue = 1;
	static final int TRANSACTION_addToDownloadQueue = 2;
	static final int TRANSACTION_getSize = 3;

	public ArchiveDownloadQueueStub() {
		this.attachInterface(this, DESCRIPTOR);
	}

	/**
	 * Returns null for a null binder. When the binder lives in this process, queryLocalInterface
	 * finds the object registered in the constructor and calls stay direct; otherwise the binder
	 * is wrapped in DownloadQueueProxy.
	 */
	public static ArchiveDownloadQueue asInterface(IBinder obj) {
		if (obj == null) {
			return null;
		}

		IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
		if (iin != null && iin instanceof ArchiveDownloadQueue) {
			return (ArchiveDownloadQueue) iin;
		}

		return new DownloadQueueProxy(obj);
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	/**
	 * Each known code first checks the interface token, then reads the URL argument if there is
	 * one and calls the method. It writes the no-exception marker before any result, so the caller
	 * can read them back in the same order. Unknown codes fall through to Binder.
	 */
	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {

		final String descriptor = DESCRIPTOR;
		boolean result;
		switch (code) {
		case INTERFACE_TRANSACTION: {
			reply.writeString(descriptor);
			result = true;
			break;
		}
		case TRANSACTION_isAddedToDownloadQueue: {
			data.enforceInterface(descriptor);
			boolean res = this.isAddedToDownloadQueue(data.readString());
			reply.writeNoException();
			// The boolean travels as an int: 1 for true and 0 for false.
			reply.writeInt((res ? 1 : 0));
			result = true;
			break;
		}
		case TRANSACTION_addToDownloadQueue: {
			data.enforceInterface(descriptor);
			this.addToDownloadQueue(data.readString());
			reply.writeNoException();
			result = true;
			break;
		}
		case TRANSACTION_getSize: {
			data.enforceInterface(descriptor);
			int res = this.getSize();
			reply.writeNoException();
			reply.writeInt(res);
			result = true;
			break;
		}
		default: {
			result = super.onTransact(code, data, reply, flags);
			break;
		}
		}
		return result;
	}
}
