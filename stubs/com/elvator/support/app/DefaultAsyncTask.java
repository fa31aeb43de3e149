/*
 * Stand-in for the cloud-sync SDK's background task, as AsyncTaskDialog runs it.
 */
package com.elvator.support.app;

public abstract class DefaultAsyncTask {
	/**
	 * Runs off the main thread; 200 means success, anything else is passed to onFail.
	 */
	public abstract Integer doInBackground(AsyncTaskDialog dialog);

	/**
	 * Runs on the main thread after doInBackground returned 200.
	 */
	public abstract boolean onSuccess();

	/**
	 * Runs on the main thread with any other code.
	 */
	public abstract boolean onFail(int errorCode);
}
