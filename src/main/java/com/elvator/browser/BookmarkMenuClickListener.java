/*
 * Stores the clicked bookmark in selectedBookmark and enters a new list level that shows the
 * bookmark action menu.
 */
package com.elvator.browser;

import android.view.View;
import android.widget.AdapterView;

import com.elvator.browser.bean.BookmarkItem;
import com.elvator.common.ListLevel;

final class BookmarkMenuClickListener implements AdapterView.OnItemClickListener {
    private BrowserActivity activity;

    BookmarkMenuClickListener(BrowserActivity activity) {
        this.activity = activity;
    }

    public final void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
        // The cast relies on mItemList holding BookmarkItem entries, as BookmarkItemsProvider
        // builds it.
        activity.selectedBookmark = (BookmarkItem) activity.mItemList.get(pos);

        // Shares bookmarkHistoryListener with the history menu. Only the id list bookmarkMenuIds
        // differs.
        ListLevel currentLevel = new ListLevel(activity.bookmarkMenuIds, activity.bookmarkHistoryListener, null, null);
        // The first string is the menu title. The second puts the same title in front of a spoken
        // description of the three options.
        currentLevel.setStrings(activity.getString(R.string.webbookmarklistmenu_w),
                activity.getString(R.string.webbookmarklistmenu_w) + "，该界面是个列表界面，自上而下共有3个选项：访问，修改名称和删除。选中并点击访问，开始加载选中的收藏网页。点击修改名称可以弹出编辑框修改收藏名称。选中并点击删除，从收藏网页列表中删除选中的收藏网页。");
        activity.notifyNewLevelEnter(activity, currentLevel);
    }
}
