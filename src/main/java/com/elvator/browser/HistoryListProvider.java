package com.elvator.browser;

import com.elvator.common.ItemListProvider;

final class HistoryListProvider implements ItemListProvider {
    private BrowserActivity activity;

    HistoryListProvider(BrowserActivity activity) {
        this.activity = activity;
    }

    public final void doSomethingWithItemList() {
        // Rebuilding the list is left entirely to BrowserActivity.loadHistory.
        this.activity.loadHistory();
    }
}
