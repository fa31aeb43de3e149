package com.elvator.fileop;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Remote interface; transaction codes are setOption 1, writeBlock 2, getStatus 3.
 */
public interface IFileOperation extends IInterface {
    int getStatus(int i) throws RemoteException;

    int writeBlock(int i, byte[] bArr, int i2, int i3) throws RemoteException;

    int setOption(String str, boolean z) throws RemoteException;
}
