/*
 * The client side of the binder interface used by the file operation service. Each method writes
 * the interface token and its arguments into a Parcel, sends it with the matching transaction
 * code, and reads back an exception status and an int. Codes 1, 2 and 3 are setOption, writeBlock
 * and getStatus, and the argument order must match the reads in FileOperationStub.onTransact.
 */
package com.elvator.fileop;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class FileOperationProxy implements IFileOperation {
    /**
     * Read through FileOperationStub.getDefaultImpl. It is used only when transact returns false,
     * and nothing in this class assigns it.
     */
    public static IFileOperation defaultImpl;
    private IBinder remote;

    FileOperationProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public final IBinder asBinder() {
        return this.remote;
    }

    @Override
    public final int getStatus(int _processid) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.elvator.dmoption.IFileOperation");
            _data.writeInt(_processid);
            // If transact returns false and no default implementation is set, the reply is read
            // anyway. readException rethrows any error the remote side wrote.
            if (this.remote.transact(3, _data, _reply, 0) || FileOperationStub.getDefaultImpl() == null) {
                _reply.readException();
                int _result = _reply.readInt();
                return _result;
            }
            return FileOperationStub.getDefaultImpl().getStatus(_processid);
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public final int writeBlock(int processid, byte[] buffer, int block, int blocksize) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.elvator.dmoption.IFileOperation");
            _data.writeInt(processid);
            // Written as a length-prefixed array, which the stub reads back with createByteArray.
            _data.writeByteArray(buffer);
            _data.writeInt(block);
            _data.writeInt(blocksize);
            if (this.remote.transact(2, _data, _reply, 0) || FileOperationStub.getDefaultImpl() == null) {
                _reply.readException();
                int _result = _reply.readInt();
                return _result;
            }
            return FileOperationStub.getDefaultImpl().writeBlock(processid, buffer, block, blocksize);
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }

    @Override
    public final int setOption(String option, boolean val) throws RemoteException {
        Parcel _data = Parcel.obtain();
        Parcel _reply = Parcel.obtain();
        try {
            _data.writeInterfaceToken("com.elvator.dmoption.IFileOperation");
            _data.writeString(option);
            // The boolean is sent as 1 or 0, and the stub treats any nonzero value as true.
            _data.writeInt(val ? 1 : 0);
            if (this.remote.transact(1, _data, _reply, 0) || FileOperationStub.getDefaultImpl() == null) {
                _reply.readException();
                int _result = _reply.readInt();
                return _result;
            }
            return FileOperationStub.getDefaultImpl().setOption(option, val);
        } finally {
            _reply.recycle();
            _data.recycle();
        }
    }
}
