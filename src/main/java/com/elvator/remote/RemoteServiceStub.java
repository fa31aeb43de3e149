/*
 * Service side of RemoteService. onTransact checks the interface token, reads the arguments in the
 * order RemoteServiceProxy wrote them, and calls the abstract speak or stop. asInterface gives
 * callers either the local object or a proxy.
 */
package com.elvator.remote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The service side of RemoteService; callers in other processes go through RemoteServiceProxy.
 */
public abstract class RemoteServiceStub extends Binder implements RemoteService {
	static final String DESCRIPTOR = "com.elvator.phoneapp.ISpeakServiceForApp";

	/**
	 * A null binder gives null. A binder in the same process yields its local object, and any
	 * other binder is wrapped in a proxy.
	 */
	public static RemoteService asInterface(IBinder obj) {
		if (obj == null) {
			return null;
		}
		IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
		if (iin == null || !(iin instanceof RemoteService)) {
			return new RemoteServiceProxy(obj);
		}
		return (RemoteService) iin;
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
		switch (code) {
		case 1:
			// Rejects parcels that were not written with this interface's token.
			data.enforceInterface(DESCRIPTOR);
			speak(data.readString(), data.readInt());
			reply.writeNoException();
			return true;
		case 2:
			data.enforceInterface(DESCRIPTOR);
			stop();
			reply.writeNoException();
			return true;
		// Answers the platform's descriptor query with DESCRIPTOR.
		case INTERFACE_TRANSACTION:
			reply.writeString(DESCRIPTOR);
			return true;
		default:
			// Codes other than 1, 2 and the descriptor query go to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}
	}
}
