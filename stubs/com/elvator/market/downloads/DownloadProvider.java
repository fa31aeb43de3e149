/*
 * Stand-in for the market app's download provider, which the browser hands its downloads to. The
 * market app cannot be had here; this small replacement keeps the downloads in a table and really
 * fetches each one over HTTP into its folder, reporting status and bytes as it goes; a delete
 * removes downloads, as the market app's own list does. Status codes:
 * 1 pending, 2 running, 8 done, 16 failed.
 */
package com.elvator.market.downloads;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadProvider extends ContentProvider {
	private SQLiteOpenHelper helper;

	@Override
	public boolean onCreate() {
		helper = new SQLiteOpenHelper(getContext(), "market_downloads", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("create table downloads (_id integer primary key autoincrement, uri text, dir text,"
						+ " file_name text, description text, visible int, package text, status int default 1,"
						+ " reason int default 0, total_bytes long default 0, current_bytes long default 0,"
						+ " created long, local_uri text, mime_type text)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		ContentValues row = new ContentValues(values);
		row.put("created", System.currentTimeMillis());
		final long id = helper.getWritableDatabase().insert("downloads", null, row);
		final String address = values.getAsString("uri");
		final File file = new File(values.getAsString("dir"), values.getAsString("file_name"));
		new Thread(new Runnable() {
			@Override
			public void run() {
				fetch(id, address, file);
			}
		}).start();
		notifyChange();
		return ContentUris.withAppendedId(uri, id);
	}

	private void fetch(long id, String address, File file) {
		ContentValues progress = new ContentValues();
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				fail(id, connection.getResponseCode());
				return;
			}
			progress.put("status", 2);
			progress.put("total_bytes", connection.getContentLength());
			progress.put("mime_type", connection.getContentType());
			progress.put("local_uri", file.getAbsolutePath());
			update(id, progress);
			file.getParentFile().mkdirs();
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[16384];
				long done = 0;
				int count;
				while ((count = in.read(buffer)) > 0) {
					out.write(buffer, 0, count);
					done += count;
					progress.clear();
					progress.put("current_bytes", done);
					update(id, progress);
				}
				progress.clear();
				progress.put("status", 8);
				progress.put("total_bytes", done);
				update(id, progress);
			} finally {
				out.close();
				in.close();
			}
		} catch (Exception e) {
			fail(id, 1000);
		}
	}

	private void fail(long id, int reason) {
		ContentValues values = new ContentValues();
		values.put("status", 16);
		values.put("reason", reason);
		update(id, values);
	}

	private void update(long id, ContentValues values) {
		helper.getWritableDatabase().update("downloads", values, "_id = ?", new String[] { String.valueOf(id) });
		notifyChange();
	}

	private void notifyChange() {
		getContext().getContentResolver().notifyChange(Uri.parse("content://com.elvator.market.downloads/downloads"), null);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return helper.getReadableDatabase().query("downloads", projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("Not supported by this provider");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = helper.getWritableDatabase().delete("downloads", selection, selectionArgs);
		notifyChange();
		return count;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
