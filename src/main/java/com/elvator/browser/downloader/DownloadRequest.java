package com.elvator.browser.downloader;

import android.content.ContentValues;
import android.net.Uri;

/**
 * One file to fetch through the market app's download service: its address, the folder and name it
 * is saved under, and the description shown in the download list.
 */
public class DownloadRequest {
	private final ContentValues values = new ContentValues();

	public DownloadRequest(Uri uri) {
		values.put(DownloadDatabase.COLUMN_URI, uri.toString());
	}

	public void setDestination(String dir, String fileName) {
		values.put(DownloadDatabase.COLUMN_DIR, dir);
		values.put(DownloadDatabase.COLUMN_FILE_NAME, fileName);
	}

	/**
	 * The service's default handling: shown in its list and announced when it finishes.
	 */
	public void setDefaults() {
		values.put(DownloadDatabase.COLUMN_VISIBLE, 1);
	}

	public void setDescription(String description) {
		values.put(DownloadDatabase.COLUMN_DESCRIPTION, description);
	}

	ContentValues toValues(String packageName) {
		ContentValues copy = new ContentValues(values);
		copy.put(DownloadDatabase.COLUMN_PACKAGE, packageName);
		return copy;
	}
}
