/*
 * Watches a content source and, on each change, re-queries the downloads into the activity's
 * cursor and rebuilds the shown list when entries may have moved. It reads and writes the
 * activity's mItemList, cursor and adapter directly.
 */
package com.elvator.browser.downloadmanager;

import android.database.ContentObserver;
import android.os.Handler;

import com.elvator.common.ListItem;

final class DownloadObserver extends ContentObserver {
	final DownloadMainActivity activity;

	public DownloadObserver(DownloadMainActivity activity) {
		// The Handler binds to the constructing thread's looper, so onChange is delivered on that
		// thread.
		super(new Handler());
		this.activity = activity;
	}

	@Override
	public final void onChange(boolean selfChange) {
		// Acts only while the list shows downloads; other list levels are left alone.
		if (activity.mItemList.size() > 0 && activity.mItemList.get(0) instanceof DownloadListItem) {
			activity.closeCursor();
			// for update the view
			activity.cursor = activity.downloadDb.query(activity.downloadQuery);
			// An empty result leaves the download level for the previous one.
			if (activity.cursor.getCount() == 0) {
				activity.notifyBackToPreviousLevel(activity);
				return;
			}
			// refresh while a shown item is neither finished nor failed, or the count changed
			boolean refresh = activity.mItemList.size() != activity.cursor.getCount();
			for (ListItem item : activity.mItemList) {
				DownloadListItem listitem = (DownloadListItem) item;
				// E.g. three shown items at 8, 16, 8 with a count of 3 skip the refresh; one item
				// at 4 forces it.
				refresh |= listitem.status != 8 && listitem.status != 16;
			}
			if (refresh) {
				activity.downloadItemsProvider.doSomethingWithItemList();
				activity.mListAdapter.notifyDataSetChanged();
			}
		}
	}
}
