/*
 * Stores the clicked history entry in selectedBookmark and enters a list level built from
 * historyMenuIds. That level is handled by the same bookmarkHistoryListener as the bookmark menu.
 */
package com.elvator.browser;

import android.view.View;
import android.widget.AdapterView;

import com.elvator.browser.bean.BookmarkItem;
import com.elvator.common.ListLevel;

final class HistoryMenuClickListener implements AdapterView.OnItemClickListener {
    private BrowserActivity activity;

    HistoryMenuClickListener(BrowserActivity activity) {
        this.activity = activity;
    }

    public final void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
        // This must come before the level is entered, because that level's listener reads
        // selectedBookmark's url.
        activity.selectedBookmark = (BookmarkItem) activity.mItemList.get(pos);

        ListLevel currentLevel = new ListLevel(activity.historyMenuIds, activity.bookmarkHistoryListener, null, null);
        currentLevel.setStrings(activity.getString(R.string.webhistorylistmenu_w),
                activity.getString(R.string.webhistorylistmenu_w) + "，该界面是个列表界面，自上而下共有3个选项：访问和删除此记录和全部删除。选中并点击访问，开始加载选中的历史网页。选中并点击删除，从历史网页列表中删除选中的网页。");
        activity.notifyNewLevelEnter(activity, currentLevel);
    }
}
