/*
 * Reads every bookmark, writes them as JSON into the sync directory, zips that directory and then
 * uploads the zip as a FAVOURITE sync after size and network checks. doInBackground returns 200 on
 * success or a negative code: -3 for no network, -2 for no bookmarks and -1 for a zip failure.
 * onFail turns these codes into spoken messages. ConfirmUploadListener reads activity, authToken
 * and zipFile from the task when the user answers the data-usage dialog.
 */
package com.elvator.browser.sync;

import android.app.Activity;
import android.database.Cursor;
import android.text.format.Formatter;

import com.elvator.browser.UrlDao;
import com.elvator.browser.bean.BookmarkItem;
import com.elvator.common.Announcer;
import com.elvator.support.Fusion;
import com.elvator.support.Zip;
import com.elvator.support.app.AsyncTaskDialog;
import com.elvator.support.app.ConfirmDialog;
import com.elvator.support.app.DefaultAsyncTask;
import com.elvator.support.auth.sync.Sync;
import com.elvator.support.auth.sync.SyncType;
import com.elvator.support.file.FileUtil;
import com.json.codec.JsonUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

final class BackupTask extends DefaultAsyncTask {
    final Activity activity;
    final UrlDao urlDao;
    /**
     * Created by BackupHandler; doInBackground only appends, so running twice on the same list
     * would duplicate entries.
     */
    final List bookmarks;
    final File syncDir;
    final File zipFile;
    final String authToken;

    BackupTask(Activity activity, UrlDao bookmarkDao, List bookmarks, File syncDir, File zipFile, String authToken) {
        super();
        this.activity = activity;
        this.urlDao = bookmarkDao;
        this.bookmarks = bookmarks;
        this.syncDir = syncDir;
        this.zipFile = zipFile;
        this.authToken = authToken;
    }

    @Override
    public final boolean onFail(int errorCode) {
        // -2 and -3 come from doInBackground; any other code, including -1 from a failed zip, gets
        // the database-failure message.
        if (errorCode == -2) {
            Announcer.getInstance().speakNow("没有需要同步的数据");
        } else if (errorCode == -3) {
            Announcer.getInstance().speakNow("当前没有可用的网络连接");
        } else {
            Announcer.getInstance().speakNow("备份失败,无法访问数据库");
        }
        return true;
    }

    @Override
    public final boolean onSuccess() {
        // uploads are limited to 3 MB
        if (this.zipFile.length() > 3145728) {
            ConfirmDialog.open(this.activity, "无法备份超过3兆的收藏网址数据", new CancelBackupListener(this));
        } else {
            int networkType = Fusion.getNetworkType(this.activity);
            // A negative type means no connection and only shows a toast; 0 asks first and shows
            // the formatted zip size; any positive type uploads at once.
            if (networkType >= 0) {
                // on a metered connection ask before using data
                if (networkType == 0) {
                    ConfirmDialog.open(this.activity, "本次同步备份大概需要" + Formatter.formatFileSize(this.activity, this.zipFile.length()) + "的流量,确定开始同步吗?", new ConfirmUploadListener(this));
                } else {
                    Sync.upload(this.activity, this.authToken, SyncType.FAVOURITE, this.zipFile);
                }
            } else {
                Fusion.toast(this.activity, "您当前似乎没有可用的网络,请打开数据网络后再试");
            }
        }
        return true;
    }

    @Override
    public final Integer doInBackground(AsyncTaskDialog dialog) {
        int networkType = Fusion.getNetworkType(this.activity);
        // Checked before any database or file work, so an offline attempt returns -3 without
        // touching the cursor.
        if (networkType < 0) {
            return Integer.valueOf(-3);
        }
        Cursor bookmarks = this.urlDao.queryBookmarks();
        // A null or empty cursor leaves the list unchanged, which then yields -2 below.
        if (bookmarks != null && bookmarks.getCount() > 0) {
            bookmarks.moveToFirst();
            while (!bookmarks.isAfterLast()) {
                long id = bookmarks.getLong(bookmarks.getColumnIndex("url_id"));
                String title = bookmarks.getString(bookmarks.getColumnIndex("url_title"));
                String url = bookmarks.getString(bookmarks.getColumnIndex("url_urlStr"));
                this.bookmarks.add(new BookmarkItem(id, title, url));
                bookmarks.moveToNext();
            }
        }
        if (bookmarks != null) {
            bookmarks.close();
        }
        if (Fusion.isEmpty(this.bookmarks)) {
            return Integer.valueOf(-2);
        }
        // Every file present in syncDir is zipped, not only browser.txt, so the directory's
        // current contents decide what gets uploaded.
        FileUtil.writeContent(this.syncDir.getAbsolutePath() + File.separator + "browser.txt", JsonUtils.toJson(this.bookmarks));
        try {
            Zip.zipFiles(this.syncDir.listFiles(), this.zipFile);
            return Integer.valueOf(200);
        } catch (IOException e) {
            e.printStackTrace();
            return Integer.valueOf(-1);
        }
    }
}
