/*
 * The three-call binder contract shared by FileOperationProxy on the client side and
 * FileOperationStub on the service side, each returning an int result.
 */
package com.elvator.fileop;

import android.os.IInterface;
import android.os.RemoteException;

public interface IFileOperation extends IInterface {
    int getStatus(int processId) throws RemoteException;

    int writeBlock(int processId, byte[] buffer, int block, int blockSize) throws RemoteException;

    int setOption(String option, boolean value) throws RemoteException;
}
