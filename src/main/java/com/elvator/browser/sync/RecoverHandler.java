/*
 * Restores a chosen cloud backup. Given a SyncFile picked on the sync screen, it asks Sync to
 * fetch that file's id as a FAVOURITE sync with the current auth token. It passes along a
 * RestoreHandler that extracts into the same browsersync directory that BackupHandler zips from.
 */
package com.elvator.browser.sync;

import com.elvator.support.auth.DAuth;
import com.elvator.support.auth.sync.IOnRecoverHandler;
import com.elvator.support.auth.sync.Sync;
import com.elvator.support.auth.sync.SyncFile;
import com.elvator.support.auth.sync.SyncType;
import com.elvator.support.auth.sync.SyncUtil;
import com.elvator.support.ui.CommonListActivity;

final class RecoverHandler implements IOnRecoverHandler {

	final CommonListActivity activity;

	RecoverHandler(final CommonListActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run(final SyncFile syncFile) {
		Sync.restore(this.activity, DAuth.getInstance().getAuthToken(), SyncType.FAVOURITE, syncFile.getId(),
				new RestoreHandler(SyncUtil.syncDir(this.activity, "browsersync"), this.activity));
	}

}
