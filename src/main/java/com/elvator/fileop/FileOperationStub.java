/*
 * The service-side base of the binder interface. Subclasses implement the IFileOperation methods,
 * and onTransact unpacks each incoming Parcel, calls them and writes the result back. asInterface
 * gives clients either the local object or a FileOperationProxy.
 */
package com.elvator.fileop;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class FileOperationStub extends Binder implements IFileOperation {
    public static IFileOperation getDefaultImpl() {
        return FileOperationProxy.defaultImpl;
    }

    /**
     * A same-process binder that answers queryLocalInterface with an IFileOperation is returned
     * directly, so calls skip parceling. Any other binder is wrapped in a proxy, and null gives
     * null.
     */
    public static IFileOperation asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }
        IInterface iin = obj.queryLocalInterface("com.elvator.dmoption.IFileOperation");
        if (iin == null || !(iin instanceof IFileOperation)) {
            return new FileOperationProxy(obj);
        }
        return (IFileOperation) iin;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        String descriptor = "com.elvator.dmoption.IFileOperation";
        int _result;
        // Each case first checks the interface token with enforceInterface, then reads the
        // arguments in the order the proxy wrote them. It writes "no exception" before the int
        // result, which is the order in which the proxy reads the reply.
        switch (code) {
            case 1:
                data.enforceInterface(descriptor);
                _result = setOption(data.readString(), data.readInt() != 0);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            case 2:
                data.enforceInterface(descriptor);
                _result = writeBlock(data.readInt(), data.createByteArray(), data.readInt(), data.readInt());
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            case 3:
                data.enforceInterface(descriptor);
                _result = getStatus(data.readInt());
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            // This answers the standard descriptor query, which is made without an interface
            // token.
            case INTERFACE_TRANSACTION:
                reply.writeString(descriptor);
                return true;
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }
}
