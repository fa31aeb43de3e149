/*
 * Fills mItemList with the main menu, reaching the activity through the opener's parent field.
 */
package com.elvator.browser;

import com.elvator.common.ItemListProvider;

final class UrlListProvider implements ItemListProvider {
    private UrlListOpener parent;

    UrlListProvider(UrlListOpener urlListOpener) {
        this.parent = urlListOpener;
    }

    @Override
    public final void doSomethingWithItemList() {
        parent.parent.mItemList.clear();

        // While there are no categories, the list holds only a loading entry.
        if (parent.parent.categories.size() <= 0) {
        	parent.parent.mItemList.add(new BrowserListItem(parent.parent, R.string.loadinglist, parent.parent.getString(R.string.loadinglist),0));
        } else {
        	parent.parent.mItemList.add(new BrowserListItem(parent.parent, R.string.inputwebaddress, parent.parent.getString(R.string.inputwebaddress),0));
        	parent.parent.mItemList.add(new BrowserListItem(parent.parent, R.string.webbookmark, parent.parent.getString(R.string.webbookmark),0));
            // Category items get command id 0 and carry their category index as the last argument,
            // while fixed items carry 0 there. With two categories the list has seven entries, and
            // the categories sit at positions 2 and 3 between the bookmark and history entries.
            for (int i = 0; i < parent.parent.categories.size(); i++) {
            	parent.parent.mItemList.add(new BrowserListItem(parent.parent, 0, parent.parent.categories.get(i).title,i));
            }
            parent.parent.mItemList.add(new BrowserListItem(parent.parent, R.string.webhistory, parent.parent.getString(R.string.webhistory),0));
            parent.parent.mItemList.add(new BrowserListItem(parent.parent, R.string.downloadmanager, parent.parent.getString(R.string.downloadmanager),0));
            parent.parent.mItemList.add(new BrowserListItem(parent.parent, R.string.browsersetting, parent.parent.getString(R.string.browsersetting),0));
        }
    }
}
