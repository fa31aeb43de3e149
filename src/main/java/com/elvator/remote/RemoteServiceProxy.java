/*
 * Client side of RemoteService for a binder that lives in another process. Each call writes the
 * interface token and its arguments into a parcel, transacts with code 1 (speak) or 2 (stop), and
 * rethrows any exception the service wrote into the reply.
 */
package com.elvator.remote;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class RemoteServiceProxy implements RemoteService {
	private final IBinder remote;

	RemoteServiceProxy(IBinder remote) {
		this.remote = remote;
	}

	@Override
	public IBinder asBinder() {
		return remote;
	}

	@Override
	public void speak(String text, int mode) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			// The token and the order, text then mode, must match what
			// RemoteServiceStub.onTransact reads.
			data.writeInterfaceToken(RemoteServiceStub.DESCRIPTOR);
			data.writeString(text);
			data.writeInt(mode);
			remote.transact(1, data, reply, 0);
			reply.readException();
		} finally {
			// Pooled parcels go back to the pool even when transact throws.
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public void stop() throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(RemoteServiceStub.DESCRIPTOR);
			remote.transact(2, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}
}
