/*
 * Applies a downloaded backup zip by extracting it into extractDir and reading the first file
 * listed there as JSON. The JSON is parsed into BookmarkItem objects, and each one is recorded
 * through UrlDao in ascending id order. An empty list or any exception is reported by speech
 * rather than thrown.
 */
package com.elvator.browser.sync;

import android.app.Activity;

import com.elvator.browser.UrlDao;
import com.elvator.browser.ZipExtractor;
import com.elvator.browser.bean.BookmarkItem;
import com.elvator.common.Announcer;
import com.elvator.common.ApkInstaller;
import com.elvator.support.Fusion;
import com.elvator.support.Log;
import com.elvator.support.auth.sync.Sync.IRestoreHandler;
import com.json.codec.JsonUtils;

import java.io.File;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

final class RestoreHandler implements IRestoreHandler {
	final File extractDir;
	final Activity activity;

	RestoreHandler(final File extractDir, final Activity activity) {
		this.extractDir = extractDir;
		this.activity = activity;
	}

	@Override
	public final boolean onDownload(final File syncFile) {
		// The result is true when nothing was written (empty list or any exception) and false only
		// after every item was recorded.
		boolean nothingRestored = true;
		try {
			ZipExtractor.extract(new java.io.FileInputStream(syncFile), this.extractDir.getAbsolutePath() + File.separator);
			String content = ApkInstaller.readFile(this.extractDir.listFiles()[0]);
			Log.d(content);
			List list = JsonUtils.parseList(content, BookmarkItem.class);
			if (Fusion.isEmpty(list)) {
				Announcer.getInstance().speakNow("没有需要恢复的数据");
			} else {
				// Sorting first means ids 7, 3, 5 are recorded as 3, 5, 7.
				Collections.sort(list, new BookmarkIdComparator(this));
				UrlDao bookmarkDatabase = new UrlDao(this.activity);
				Iterator iterator = list.iterator();
				while (iterator.hasNext()) {
					final BookmarkItem bookmarkItem = (BookmarkItem) iterator.next();
					bookmarkDatabase.recordVisit(bookmarkItem.getUrl(), bookmarkItem.getTitle());
				}
				nothingRestored = false;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			Announcer.getInstance().speakNow("恢复数据失败,请您稍后再试");
		}
		return nothingRestored;
	}
}
