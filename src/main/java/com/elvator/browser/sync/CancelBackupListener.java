/*
 * Answers the over-size dialog from BackupTask by speaking that the backup was cancelled, whatever
 * the user chose; nothing is uploaded.
 */
package com.elvator.browser.sync;

import com.elvator.common.Announcer;
import com.elvator.support.app.FullScreenDialog.onResultListener;

final class CancelBackupListener implements onResultListener {
	final BackupTask task;

	CancelBackupListener(final BackupTask task) {
		this.task = task;
	}

	@Override
	public final void onResult(final boolean confirmed) {
		Announcer.getInstance().speak("取消备份,无法备份超过3兆的收藏网址数据");
	}

}
