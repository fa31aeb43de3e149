/*
 * Stand-in for the cloud-sync SDK's full-screen dialog: covers the screen and reports once whether
 * the user confirmed; going back counts as no.
 */
package com.elvator.support.app;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class FullScreenDialog extends Dialog {
	/**
	 * Told true when the user confirms, false otherwise.
	 */
	public interface onResultListener {
		void onResult(boolean confirmed);
	}

	private onResultListener listener;

	FullScreenDialog(Context context, onResultListener listener) {
		super(context, android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen);
		this.listener = listener;
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				report(false);
			}
		});
	}

	/**
	 * Closes the dialog and tells the listener, the first time only.
	 */
	final void report(boolean confirmed) {
		dismiss();
		onResultListener l = listener;
		listener = null;
		if (l != null) {
			l.onResult(confirmed);
		}
	}
}
