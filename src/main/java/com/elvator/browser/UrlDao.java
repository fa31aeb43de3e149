/*
 * Stores bookmarks and history in one SQLite table, url_info. The isbookmark column, 1 or 0, tells
 * the two kinds apart, and url_date holds the last write time in milliseconds. Each method gets
 * the database from UrlDbHelper when called. The count and lookup methods close their cursors,
 * while queryBookmarks and queryHistory hand theirs to the caller sorted newest first. Removal
 * matches the url string exactly and touches only rows of the named kind, and close() releases the
 * helper.
 */
package com.elvator.browser;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public final class UrlDao {
    private Context context;
    private UrlDbHelper helper;

    public UrlDao(Context context) {
        this.context = context;
        this.helper = new UrlDbHelper(this.context);
    }

    public final int removeBookmark(String url) {
        return this.helper.getWritableDatabase().delete("url_info", "url_urlStr = ? and isbookmark = 1", new String[]{url});
    }

    public final void close() {
        this.helper.close();
    }

    /**
     * Matches on url alone, so a bookmark row and a history row for the same url both get the new
     * title and timestamp.
     */
    public final void updateTitle(String url, String title) {
        SQLiteDatabase db = this.helper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("url_date", Long.valueOf(System.currentTimeMillis()));
        cv.put("url_title", title);
        db.update("url_info", cv, "url_urlStr = ?", new String[]{url});
    }

    public final int clearHistory() {
        return this.helper.getWritableDatabase().delete("url_info", "isbookmark = 0", null);
    }

    public final int removeHistory(String url) {
        return this.helper.getWritableDatabase().delete("url_info", "url_urlStr = ? and isbookmark = 0", new String[]{url});
    }

    /**
     * A url already bookmarked has its title and date refreshed, and that update also reaches
     * history rows with the same url. Otherwise addBookmark inserts a row with isbookmark 1.
     */
    public final void recordVisit(String url, String title) {
        if (isBookmarked(url)) {
            SQLiteDatabase db = this.helper.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("url_date", Long.valueOf(System.currentTimeMillis()));
            cv.put("url_title", title);
            db.update("url_info", cv, "url_urlStr = ?", new String[]{url});
            return;
        }
        addBookmark(url, title);
    }

    public final int bookmarkCount() {
        Cursor cursor = this.helper.getReadableDatabase().rawQuery("select * from url_info where isbookmark = 1 ", null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * There is no uniqueness check, so two calls with the same url insert two rows. insert returns
     * the new row id, or -1 on failure.
     */
    public final long addBookmark(String url, String title) {
        SQLiteDatabase db = this.helper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("url_urlStr", url);
        cv.put("url_title", title);
        cv.put("url_date", Long.valueOf(System.currentTimeMillis()));
        cv.put("isbookmark", Integer.valueOf(1));
        return db.insert("url_info", null, cv);
    }

    public final boolean isBookmarked(String url) {
        boolean bookmarked = false;
        Cursor cursor = this.helper.getReadableDatabase().rawQuery("select * from url_info where url_urlStr = ? and isbookmark = 1", new String[]{url});
        // Any matching row makes the result true.
        while (cursor.moveToNext()) {
            bookmarked = true;
        }
        cursor.close();
        return bookmarked;
    }

    public final int historyCount() {
        Cursor cursor = this.helper.getReadableDatabase().rawQuery("select * from url_info where isbookmark = 0 ", null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    public final long addHistory(String url, String title) {
        SQLiteDatabase db = this.helper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("url_urlStr", url);
        cv.put("url_title", title);
        cv.put("url_date", Long.valueOf(System.currentTimeMillis()));
        cv.put("isbookmark", Integer.valueOf(0));
        return db.insert("url_info", null, cv);
    }

    /**
     * The caller must close the returned cursor.
     */
    public final Cursor queryBookmarks() {
        return this.helper.getReadableDatabase().rawQuery("select * from url_info where isbookmark = 1 order by url_date desc", null);
    }

    public final Cursor queryHistory() {
        return this.helper.getReadableDatabase().rawQuery("select * from url_info where isbookmark = 0 order by url_date desc", null);
    }
}
