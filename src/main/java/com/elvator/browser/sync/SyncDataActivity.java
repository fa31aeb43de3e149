/*
 * Entry screen for bookmark cloud sync. When not logged in, it shows a prompt and starts the cloud
 * login, whose LoginResultHandler opens the sync screen on success; otherwise it opens the screen
 * directly.
 */
package com.elvator.browser.sync;

import android.os.Bundle;

import com.elvator.support.auth.DAuth;
import com.elvator.support.auth.sync.SyncFragment;
import com.elvator.support.auth.sync.SyncType;
import com.elvator.support.ui.CommonListActivity;

public class SyncDataActivity extends CommonListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (!DAuth.isLogin()) {
			setPrompt("收藏网址云同步界面！");
			DAuth.getInstance().loginCloud(this, getPackageName(), new LoginResultHandler(this));
		} else {
			startFavouriteSync(this);
		}
	}

	/**
	 * Shared by onCreate and LoginResultHandler; builds a FAVOURITE SyncFragment wired to the
	 * restore and backup handlers.
	 */
	static void startFavouriteSync(final CommonListActivity activity) {
		SyncFragment syncFragment = new SyncFragment(activity, SyncType.FAVOURITE, new RecoverHandler(activity),
				new BackupHandler(activity));
		activity.enter(syncFragment);
	}

}
