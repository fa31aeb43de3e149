package com.elvator.browser.downloader;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

/**
 * The downloads of one package, kept by the market app's download provider. Status codes: 1 and 2
 * running, 4 paused, 8 done, 16 failed.
 */
public class DownloadDatabase {
	public static final String AUTHORITY = "com.elvator.market.downloads";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/downloads");

	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_URI = "uri";
	public static final String COLUMN_DIR = "dir";
	public static final String COLUMN_FILE_NAME = "file_name";
	public static final String COLUMN_DESCRIPTION = "description";
	public static final String COLUMN_VISIBLE = "visible";
	public static final String COLUMN_PACKAGE = "package";
	public static final String COLUMN_STATUS = "status";
	public static final String COLUMN_REASON = "reason";
	public static final String COLUMN_TOTAL_BYTES = "total_bytes";
	public static final String COLUMN_CURRENT_BYTES = "current_bytes";
	public static final String COLUMN_CREATED = "created";
	public static final String COLUMN_LOCAL_URI = "local_uri";
	public static final String COLUMN_MIME_TYPE = "mime_type";

	/**
	 * Selects all downloads of the package, newest first.
	 */
	public static class Query {
	}

	private final ContentResolver resolver;
	private final String packageName;

	public DownloadDatabase(ContentResolver resolver, String packageName) {
		this.resolver = resolver;
		this.packageName = packageName;
	}

	/**
	 * Hands the request to the provider and returns its id; IllegalArgumentException when the
	 * market app, which has the provider, is not installed.
	 */
	public long enqueue(DownloadRequest request) {
		ContentProviderClient client = resolver.acquireContentProviderClient(CONTENT_URI);
		if (client == null) {
			throw new IllegalArgumentException("Unknown URL " + CONTENT_URI);
		}
		client.release();
		Uri row = resolver.insert(CONTENT_URI, request.toValues(packageName));
		return Long.parseLong(row.getLastPathSegment());
	}

	public Cursor query(Query query) {
		return resolver.query(CONTENT_URI, null, COLUMN_PACKAGE + " = ?", new String[] { packageName },
				COLUMN_ID + " desc");
	}
}
