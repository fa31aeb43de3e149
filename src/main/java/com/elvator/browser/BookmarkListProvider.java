/*
 * Acts as the item-list provider for the bookmark list level, passing every refresh request to the
 * owning activity's loadBookmarks.
 */
package com.elvator.browser;

import com.elvator.common.ItemListProvider;

final class BookmarkListProvider implements ItemListProvider {
    private BrowserActivity activity;

    BookmarkListProvider(BrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void doSomethingWithItemList() {
        // Rebuilding the list is left entirely to BrowserActivity.loadBookmarks.
        this.activity.loadBookmarks();
    }
}
