/*
 * Replaces mItemList with four fixed search entries, each labelled by its own string resource.
 */
package com.elvator.browser;

import com.elvator.common.ItemListProvider;
import com.elvator.common.ListItem;

final class SearchModeListProvider implements ItemListProvider {
    private BrowserActivity activity;

    SearchModeListProvider(BrowserActivity activity) {
        this.activity = activity;
    }

    public final void doSomethingWithItemList() {
        activity.mItemList.clear();
        // This order fixes the positions the click listener receives, but it branches on cmdStrId,
        // so reordering does not change which mode is chosen.
        activity.mItemList.add(new ListItem(R.string.inputadress, this.activity.getString(R.string.inputadress)));
        activity.mItemList.add(new ListItem(R.string.sm, this.activity.getString(R.string.sm)));
        activity.mItemList.add(new ListItem(R.string.baidu, this.activity.getString(R.string.baidu)));
        activity.mItemList.add(new ListItem(R.string.baidubaike, this.activity.getString(R.string.baidubaike)));
    }
}
