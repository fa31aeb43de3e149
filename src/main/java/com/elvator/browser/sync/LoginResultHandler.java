/*
 * Receives the result of the cloud login started by SyncDataActivity. Return code 200 opens the
 * favourites sync screen. Any other code speaks that an account login is needed before bookmarks
 * can be synced.
 */
package com.elvator.browser.sync;

import android.content.Context;

import com.elvator.common.Announcer;
import com.elvator.support.app.AsyncTaskDialog;
import com.elvator.support.auth.IDAuthTask;

final class LoginResultHandler implements IDAuthTask {
	final SyncDataActivity activity;

	LoginResultHandler(final SyncDataActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void postTask(Context context, int returnCode, String errorMessage) {
		if (returnCode == 200) {
			SyncDataActivity.startFavouriteSync(this.activity);
		} else {
			Announcer.getInstance().speak("您需要登陆一个晨光账户,之后才能进行同步收藏网址");
		}
	}

	@Override
	public final int runAfter(Context context, AsyncTaskDialog dialog, String message) {
		// Always reports 200, with no extra work after login.
		return 200;
	}

}
