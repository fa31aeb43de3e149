/*
 * Opens the db_url SQLite database at schema version 2. On first creation it makes the url_info
 * table with an autoincrement id, a bookmark flag, a non-null url, a title and a date column.
 * onUpgrade does nothing.
 */
package com.elvator.browser;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class UrlDbHelper extends SQLiteOpenHelper {
    UrlDbHelper(Context context) {
        super(context, "db_url", null, 2);
    }

    @Override
    public final void onCreate(SQLiteDatabase database) {
        database.execSQL("create table if not exists url_info (url_id integer primary key autoincrement, isbookmark int, url_urlStr text not null, url_title text, url_date long);");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }
}
