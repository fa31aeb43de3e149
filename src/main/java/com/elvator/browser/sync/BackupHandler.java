/*
 * Starts a bookmark backup when the sync screen asks for one. It logs an analytics event and
 * collects the auth token, the browsersync directory and the zip target. It then hands these, with
 * a new UrlDao and an empty list, to a BackupTask run inside an AsyncTaskDialog.
 */
package com.elvator.browser.sync;

import com.stats.agent.EventLogger;
import com.elvator.browser.UrlDao;
import com.elvator.support.app.AsyncTaskDialog;
import com.elvator.support.auth.DAuth;
import com.elvator.support.auth.sync.IOnBackupHandler;
import com.elvator.support.auth.sync.SyncType;
import com.elvator.support.auth.sync.SyncUtil;
import com.elvator.support.ui.CommonListActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

final class BackupHandler implements IOnBackupHandler {
	final CommonListActivity activity;

	BackupHandler(final CommonListActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run(final SyncType type) {
		EventLogger.onEvent(this.activity, "BrowserBackUp");
		String authToken = DAuth.getInstance().getAuthToken();
		File syncDir = SyncUtil.syncDir(activity, "browsersync");
		File zipFile = new File(activity.getFilesDir() + File.separator + "browser.zip");
		UrlDao bookmarkDatabase = new UrlDao(activity);
		// Starts empty; BackupTask appends every bookmark it reads to this list.
		List bookmarks = new ArrayList();

		AsyncTaskDialog.open(activity, "晨光浏览器", "准备同步到云端的数据",
				new BackupTask(activity, bookmarkDatabase, bookmarks, syncDir, zipFile, authToken));
	}

}
