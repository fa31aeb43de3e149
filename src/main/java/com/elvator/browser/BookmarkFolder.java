/*
 * Holds a folder title and its list of Bookmark entries, along with the BrowserActivity they
 * belong to; the fields are only stored.
 */
package com.elvator.browser;

import java.util.ArrayList;

final class BookmarkFolder {
    public ArrayList<Bookmark> bookmarks;
    public String title;
    final BrowserActivity browser;

    BookmarkFolder(BrowserActivity browser, String title, ArrayList<Bookmark> bookmarks)
    {
        super();
        this.browser = browser;
        this.title = title;
        this.bookmarks = bookmarks;
    }
}
