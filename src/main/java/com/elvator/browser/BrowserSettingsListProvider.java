/*
 * Rebuilds the shared activity.mItemList into the settings rows in a fixed order: voice settings,
 * wide view, image loading, accessibility, download path, clear cache. Each row's first argument
 * is the string resource id that BrowserSettingsClickListener switches on. Both toggles read
 * PrefStore with a default of true and carry open or closed state text. The caller must notify the
 * list adapter afterwards, as the settings listener does.
 */
package com.elvator.browser;

import com.elvator.common.ItemListProvider;
import com.elvator.common.ListItem;
import com.elvator.common.PrefStore;

final class BrowserSettingsListProvider implements ItemListProvider {
	final BrowserActivity activity;

	BrowserSettingsListProvider(final BrowserActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void doSomethingWithItemList() {
		// Clearing first makes each call replace the rows rather than append to them, so the
		// listener can call this after every toggle without duplicating rows.
		this.activity.mItemList.clear();
        // The default of true must stay equal to the listener's default, or the shown state and
        // the toggle would disagree while the key is unset.
        final boolean loadImage = PrefStore.getInstance().getBoolean("BrowserLoadImage", true);
        String loadImageState = null;
        if (loadImage) {
        	loadImageState = this.activity.getString(R.string.open_setting);
        } else {
        	loadImageState = this.activity.getString(R.string.close_setting);
        }
        boolean wideView = PrefStore.getInstance().getBoolean("wideview", true);
        
        String wideViewState = null;
        if (wideView) {
        	wideViewState = this.activity.getString(R.string.open_setting);
        } else {
        	wideViewState = this.activity.getString(R.string.close_setting);
        }
        
        this.activity.mItemList.add(new ListItem(R.string.voicesettings, this.activity.getString(R.string.voicesettings)));
        this.activity.mItemList.add(new ListItem(R.string.wideview, this.activity.getString(R.string.wideview), wideViewState));
        final ListItem e = new ListItem(R.string.imgset, this.activity.getString(R.string.imgset), loadImageState);
        // The intro describes what a tap will do next: while loading is on, it explains the effect
        // of turning it off, and the reverse.
        if (loadImage) {
            e.detailedIntro = "关闭后，访问网页时不加载图片。";
        } else {
            e.detailedIntro = "开启后，访问网页时加载图片。";
        }
        this.activity.mItemList.add(e);
        
        this.activity.mItemList.add(new ListItem(R.string.googlejsset, this.activity.getString(R.string.googlejsset)));
        // The third value shows the stored download folder, with null passed as the fallback when
        // no "filePath" has been saved.
        this.activity.mItemList.add(new ListItem(R.string.defaultdownloadpath, this.activity.getString(R.string.defaultdownloadpath),
                PrefStore.getInstance().get("filePath", (String) null)));
        this.activity.mItemList.add(new ListItem(R.string.clearcache, this.activity.getString(R.string.clearcache)));
	}
}
