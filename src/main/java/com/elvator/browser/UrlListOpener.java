/*
 * When run, builds the main menu provider and enters it as a new list level.
 */
package com.elvator.browser;

import com.elvator.common.ListLevel;

final class UrlListOpener implements Runnable {
    final BrowserActivity parent;

    UrlListOpener(BrowserActivity browserActivity) {
        this.parent = browserActivity;
    }

    public final void run() {
        parent.mainMenuProvider = new UrlListProvider(this);

        // The same provider fills both provider arguments, and no id array is given.
        ListLevel currentLevel = new ListLevel(null, parent.mainMenuListener, parent.mainMenuProvider, parent.mainMenuProvider);
        parent.notifyNewLevelEnter(parent, currentLevel);
    }
}
