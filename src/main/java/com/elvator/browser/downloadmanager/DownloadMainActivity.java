/*
 * Lists this package's downloads, read from the market app's download provider, as one list level.
 * onCreate picks the package from the PackageName extra, falling back to this app's own package,
 * and opens one cursor. If that cursor is null or empty, the screen finishes at once. Otherwise it
 * registers a DownloadObserver on the provider and pushes a level whose provider turns each cursor
 * row into a DownloadListItem. That cursor field is shared by the provider, the click listener's
 * rows and closeCursor, and onDestroy unregisters the observer before closing it.
 */
package com.elvator.browser.downloadmanager;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.text.format.Formatter;
import android.view.View;
import android.widget.AdapterView;

import com.elvator.browser.R;
import com.elvator.browser.downloader.DownloadDatabase;
import com.elvator.common.Announcer;
import com.elvator.common.ItemListProvider;
import com.elvator.common.ListLevel;
import com.elvator.common.ListTouchFormActivity;

import java.io.File;

/**
 * The download list: each download of the package (the PackageName extra) with its name, size,
 * status, percent and time, refreshed as the provider reports progress. A finished file opens on
 * click; the screen leaves when the list is empty.
 */
public class DownloadMainActivity extends ListTouchFormActivity {
	/**
	 * Assigned in onCreate and null until then.
	 */
	DownloadDatabase downloadDb;
	DownloadDatabase.Query downloadQuery = new DownloadDatabase.Query();
	/**
	 * Null before the query and after closeCursor; the provider then builds an empty list.
	 */
	Cursor cursor = null;
	private DownloadObserver observer;

	ItemListProvider downloadItemsProvider = new ItemListProvider() {
		@Override
		public void doSomethingWithItemList() {
			// Cleared first so that each rebuild replaces the rows instead of appending to them.
			mItemList.clear();
			if (cursor == null) {
				return;
			}
			// On an empty cursor moveToFirst fails and isAfterLast is true, so no rows are added;
			// the loop leaves the cursor past its last row.
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
				// Rows come in the query's order, newest id first, and a column the provider lacks
				// makes getColumnIndexOrThrow throw.
				mItemList.add(new DownloadListItem(DownloadMainActivity.this,
						cursor.getInt(cursor.getColumnIndexOrThrow(DownloadDatabase.COLUMN_ID)),
						cursor.getString(cursor.getColumnIndexOrThrow(DownloadDatabase.COLUMN_FILE_NAME)),
						cursor.getInt(cursor.getColumnIndexOrThrow(DownloadDatabase.COLUMN_STATUS)),
						cursor.getInt(cursor.getColumnIndexOrThrow(DownloadDatabase.COLUMN_REASON)),
						cursor.getLong(cursor.getColumnIndexOrThrow(DownloadDatabase.COLUMN_TOTAL_BYTES)),
						cursor.getLong(cursor.getColumnIndexOrThrow(DownloadDatabase.COLUMN_CURRENT_BYTES)),
						cursor.getLong(cursor.getColumnIndexOrThrow(DownloadDatabase.COLUMN_CREATED)),
						cursor.getString(cursor.getColumnIndexOrThrow(DownloadDatabase.COLUMN_URI)),
						cursor.getString(cursor.getColumnIndexOrThrow(DownloadDatabase.COLUMN_LOCAL_URI)),
						cursor.getString(cursor.getColumnIndexOrThrow(DownloadDatabase.COLUMN_MIME_TYPE))));
			}
		}
	};

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Position indexes mItemList, whose rows follow the cursor's order.
			DownloadListItem item = (DownloadListItem) mItemList.get(position);
			// Status 8 is a finished download; any other status only speaks the item's state.
			if (item.status != 8) {
				Announcer.getInstance().speak(item.getSpeakString());
				return;
			}
			Intent open = new Intent(Intent.ACTION_VIEW);
			open.setDataAndType(Uri.fromFile(new File(item.filePath)), item.mimeType);
			try {
				startActivity(open);
			} catch (ActivityNotFoundException e) {
				Announcer.getInstance().speak("没有可以打开此文件的应用");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String packageName = getIntent().getStringExtra("PackageName");
		downloadDb = new DownloadDatabase(getContentResolver(), packageName != null ? packageName : getPackageName());
		cursor = downloadDb.query(downloadQuery);
		// Returning here skips the observer registration, which is why onDestroy checks observer
		// for null.
		if (cursor == null || cursor.getCount() == 0) {
			Announcer.getInstance().speak("下载列表为空");
			finish();
			return;
		}
		observer = new DownloadObserver(this);
		// Passing true also reports changes to single rows under CONTENT_URI, not just to the
		// table URI.
		getContentResolver().registerContentObserver(DownloadDatabase.CONTENT_URI, true, observer);
		ListLevel level = new ListLevel(null, itemClickListener, downloadItemsProvider, downloadItemsProvider);
		level.setStrings(getString(R.string.downloadmanager), getString(R.string.downloadmanager) + ",该界面是个列表界面，列出了所有下载任务，选中并点击已完成的文件可以打开它");
		notifyNewLevelEnter(this, level);
	}

	@Override
	protected void onDestroy() {
		if (observer != null) {
			getContentResolver().unregisterContentObserver(observer);
		}
		closeCursor();
		super.onDestroy();
	}

	void closeCursor() {
		if (cursor != null) {
			cursor.close();
			// Nulling the field prevents a second close and makes any later rebuild produce an
			// empty list.
			cursor = null;
		}
	}

	static int calcPercent(long totalSize, long downloadedSize) {
		// The product is taken before dividing, so precision is kept and the result is truncated:
		// 500 of 2000 bytes gives 50000 / 2000 = 25. A total of zero or less gives 0 instead of
		// dividing by zero.
		return totalSize > 0 ? (int) (downloadedSize * 100 / totalSize) : 0;
	}

	static String formatTime(Context context, long time) {
		return DateUtils.formatDateTime(context, time, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
	}

	static String formatSize(Context context, long size) {
		return Formatter.formatFileSize(context, size);
	}
}
