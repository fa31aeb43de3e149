package com.elvator.browser;

import com.elvator.common.ListLevel;

final class UrlListOpener implements Runnable {
    final BrowserActivity parent;

    UrlListOpener(BrowserActivity browserActivity) {
        this.parent = browserActivity;
    }

    public final void run() {
        // Stored on the activity first, then passed in both of the last two ListLevel slots.
        parent.exitListener = new UrlListProvider(this);

        ListLevel currentLevel = new ListLevel(null, parent.urlListListener, parent.exitListener, parent.exitListener);
        parent.notifyNewLevelEnter(parent, currentLevel);
    }
}
