package com.elvator.browser.downloadmanager;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Reloads the download list when the observed content changes. The Handler binds delivery to the
 * thread that constructs the observer.
 */
final class DownloadObserver extends ContentObserver {
	final DownloadMainActivity activity;

	public DownloadObserver(DownloadMainActivity activity) {
		super(new Handler());
		this.activity = activity;
	}

	@Override
	public final void onChange(boolean selfChange) {
		// Acts only while the current list holds download rows.
		if (activity.mItemList.size() > 0 && activity.mItemList.get(0) instanceof DownloadListItem) {
			activity.closeCursor();
			// for update the view
			activity.cursor = activity.downloadDb.query(activity.downloadQuery);
			// An empty result leaves this level.
			if (activity.cursor.getCount() == 0) {
				activity.notifyBackToPreviousLevel(activity);
				return;
			}
			DownloadListItem listitem = (DownloadListItem) activity.mItemList.get(0);
			// refresh unless the first item is finished or failed and the count is unchanged
			if ((listitem.status != 8 && listitem.status != 16)
					|| activity.mItemList.size() != activity.cursor.getCount()) {
				activity.downloadItemsProvider.doSomethingWithItemList();
				activity.mListAdapter.notifyDataSetChanged();
			}
		}
	}
}
