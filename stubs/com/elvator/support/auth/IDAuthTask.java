/*
 * Stand-in for the cloud-sync SDK's sign-in callback.
 */
package com.elvator.support.auth;

import android.content.Context;

import com.elvator.support.app.AsyncTaskDialog;

public interface IDAuthTask {
	/**
	 * On the main thread once sign-in has ended: 200 when it succeeded.
	 */
	void postTask(Context context, int returnCode, String errorMessage);

	/**
	 * In the background right after signing in; its result, 200 or not, is what postTask gets.
	 */
	int runAfter(Context context, AsyncTaskDialog dialog, String message);
}
