package com.elvator.remote;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * The phone app's speech service; transaction codes are speak 1, stop 2. Modes: 0 speak at once,
 * 1 after what is being spoken, 2 a prompt, 3 continuous reading (queued by the service).
 */
public interface RemoteService extends IInterface {
	void speak(String text, int mode) throws RemoteException;

	void stop() throws RemoteException;
}
