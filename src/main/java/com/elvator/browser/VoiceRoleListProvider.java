/*
 * Replaces mItemList with one BrowserMenuItem per voiceRoleNameIds entry, labelled from that
 * string resource.
 */
package com.elvator.browser;

import com.elvator.common.ItemListProvider;

final class VoiceRoleListProvider implements ItemListProvider {
    private BrowserActivity activity;

    VoiceRoleListProvider(BrowserActivity activity) {
        this.activity = activity;
    }

    public final void doSomethingWithItemList() {
        activity.mItemList.clear();
        for (int i = 0; i < activity.voiceRoleNameIds.length; i++) {
            // Each item's id is its array index, so an item's list position equals its index in
            // voiceRoleNameIds.
            activity.mItemList.add(new BrowserMenuItem(activity, i, activity.getString(activity.voiceRoleNameIds[i])));
        }
    }
}
