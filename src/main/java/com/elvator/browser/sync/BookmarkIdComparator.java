/*
 * Orders BookmarkItem objects by ascending id for RestoreHandler's sort; the stored handler
 * reference is not used by compare.
 */
package com.elvator.browser.sync;

import com.elvator.browser.bean.BookmarkItem;

import java.util.Comparator;

final class BookmarkIdComparator implements Comparator {
    final RestoreHandler restoreHandler;

    BookmarkIdComparator(RestoreHandler restoreHandler) {
        this.restoreHandler = restoreHandler;
    }

    @Override
    public final int compare(Object o1, Object o2) {
        BookmarkItem bookmarkItem = (BookmarkItem) o1;
        BookmarkItem bookmarkItem2 = (BookmarkItem) o2;
        // For ids 3 and 7 this gives -4, so id 3 sorts first.
        return (int) (bookmarkItem.getId() - bookmarkItem2.getId());
    }
}
