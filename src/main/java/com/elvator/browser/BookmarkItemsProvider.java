/*
 * Fills the shared mItemList with the bookmarks of the folder at index selectedCategory, replacing
 * whatever it held before.
 */
package com.elvator.browser;

import com.elvator.browser.bean.BookmarkItem;
import com.elvator.common.ItemListProvider;

final class BookmarkItemsProvider implements ItemListProvider {
    private BrowserActivity activity;

    BookmarkItemsProvider(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void doSomethingWithItemList() {
        activity.mItemList.clear();
        // Item ids are positions within the folder chosen by selectedCategory, not across all
        // folders.
        BookmarkFolder category = activity.categories.get(activity.selectedCategory);
        BookmarkItem item;
        // Each Bookmark becomes a BookmarkItem carrying its name and url, so listeners can cast
        // mItemList entries back to BookmarkItem.
        for (int i = 0; i < category.bookmarks.size(); i++) {
            Bookmark bm = category.bookmarks.get(i);
            item = new BookmarkItem(i, bm.name, bm.url);
            activity.mItemList.add(item);
        }
    }
}
