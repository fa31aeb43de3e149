/*
 * Handles the data-usage confirmation from BackupTask. A confirmed answer uploads the task's zip
 * as a FAVOURITE sync with its stored token, and a declined answer does nothing.
 */
package com.elvator.browser.sync;

import com.elvator.support.app.FullScreenDialog.onResultListener;
import com.elvator.support.auth.sync.Sync;
import com.elvator.support.auth.sync.SyncType;

final class ConfirmUploadListener implements onResultListener {
	final BackupTask task;

	ConfirmUploadListener(final BackupTask task) {
		this.task = task;
	}

	@Override
	public final void onResult(final boolean confirmed) {
		if (confirmed) {
			Sync.upload(this.task.activity, this.task.authToken, SyncType.FAVOURITE, this.task.zipFile);
		}
	}

}
