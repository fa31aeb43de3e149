/*
 * Stand-in for the cloud-sync SDK's progress dialog: runs a task on a thread behind a progress
 * dialog and reports its result on the main thread.
 */
package com.elvator.support.app;

import android.app.Activity;
import android.app.ProgressDialog;

public final class AsyncTaskDialog extends ProgressDialog {

	private AsyncTaskDialog(Activity activity) {
		super(activity);
	}

	/**
	 * Shows the dialog, runs task.doInBackground on a new thread, then closes the dialog and calls
	 * onSuccess (result 200) or onFail on the main thread. An exception counts as -1.
	 */
	public static void open(final Activity activity, String title, String message, final DefaultAsyncTask task) {
		final AsyncTaskDialog dialog = new AsyncTaskDialog(activity);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
		dialog.show();
		new Thread("AsyncTaskDialog") {
			@Override
			public void run() {
				int code;
				try {
					Integer result = task.doInBackground(dialog);
					code = result == null ? -1 : result.intValue();
				} catch (RuntimeException e) {
					e.printStackTrace();
					code = -1;
				}
				final int resultCode = code;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// a screen closed meanwhile gets no result
						if (activity.isDestroyed()) {
							return;
						}
						dialog.dismiss();
						if (resultCode == 200) {
							task.onSuccess();
						} else {
							task.onFail(resultCode);
						}
					}
				});
			}
		}.start();
	}
}
