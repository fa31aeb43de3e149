/*
 * Handles taps on the browser settings list by switching on the tapped row's cmdStrId, which
 * BrowserSettingsListProvider sets when it fills activity.mItemList. The two toggle rows flip a
 * boolean in PrefStore, speak the new state, save, then rebuild the rows through settingsProvider
 * and refresh the adapter so the shown state follows the stored one. Other rows start an activity,
 * delete cache files, or push a voice settings ListLevel through notifyNewLevelEnter.
 */
package com.elvator.browser;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.elvator.browser.downloadmanager.FileExplorer;
import com.elvator.common.Announcer;
import com.elvator.common.ListLevel;
import com.elvator.common.PrefStore;

// Listener for browser settings, like the default download directory, image loading,
// wide view, voice settings and clearing the cache.
final class BrowserSettingsClickListener implements AdapterView.OnItemClickListener {
	final BrowserActivity activity;

	BrowserSettingsClickListener(final BrowserActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		// The position indexes activity.mItemList, so the adapter must be showing that same list;
		// an id that matches no case falls to default and does nothing.
		switch (this.activity.mItemList.get(position).cmdStrId) {
		default: {
			break;
		}
		
		case R.string.defaultdownloadpath: {
			final Intent intent = new Intent(this.activity.getApplication(), FileExplorer.class);
			// Request code 8 is the value a result callback must match to tell this file picker's
			// answer apart from other results.
			this.activity.startActivityForResult(intent, 8);
			break;
		}

		case R.string.clearcache: {
			// The returned count picks the spoken message: above zero reports how many files went,
			// while zero reports that the cache is empty.
			final int deleteOldFiles = this.activity.deleteOldFiles(this.activity.getCacheDir(), System.currentTimeMillis());
			if (deleteOldFiles > 0) {
				Announcer.getInstance().speak("已清除" + deleteOldFiles + "个缓存文件");
				break;
			} 
			Announcer.getInstance().speak("缓存已清空");
			break;
		}

		case R.string.imgset: {
			// The default of true matches the provider's default, so an unset key reads as on and
			// the first tap turns loading off.
			if (PrefStore.getInstance().getBoolean("BrowserLoadImage", true)) {
				PrefStore.getInstance().putBoolean("BrowserLoadImage", false);
				Announcer.getInstance().speak(this.activity.getString(R.string.has_close));
			} else {
				PrefStore.getInstance().putBoolean("BrowserLoadImage", true);
				Announcer.getInstance().speak(this.activity.getString(R.string.has_open));
			}
            // Saving, then rebuilding, then notifying keeps the row's state text in step with the
            // stored value; notifying before the rebuild would redraw the old text.
            PrefStore.save();
            this.activity.settingsProvider.doSomethingWithItemList();
            this.activity.mListAdapter.notifyDataSetChanged();
			break;
		}

		case R.string.googlejsset: {
			final Intent intent = new Intent();
			// This action string opens the system accessibility settings screen rather than a
			// screen inside this app.
			intent.setAction("android.settings.ACCESSIBILITY_SETTINGS");
			this.activity.startActivity(intent);
			break;
		}

		case R.string.wideview: {
			if (PrefStore.getInstance().getBoolean("wideview", true)) {
				PrefStore.getInstance().putBoolean("wideview", false);
				Announcer.getInstance().speak(this.activity.getString(R.string.has_close));
			} else {
				PrefStore.getInstance().putBoolean("wideview", true);
				Announcer.getInstance().speak(this.activity.getString(R.string.has_open));
			}
	        PrefStore.save();
	        this.activity.settingsProvider.doSomethingWithItemList();
	        this.activity.mListAdapter.notifyDataSetChanged();
			break;
		}
		
		case R.string.voicesettings: {
			Announcer.getInstance().speak("进入");
			// ttsSettingsProvider fills both provider slots, as every level built in these
			// listeners passes its provider twice.
			final ListLevel listLevel = new ListLevel(null, this.activity.ttsSettingsListener, this.activity.ttsSettingsProvider, this.activity.ttsSettingsProvider);
			listLevel.setStrings(this.activity.getString(R.string.voicesettings), 
					this.activity.getString(R.string.voicesettings) + "界面，该界面是个列表界面，列出了语音设置的所有选项。");
			this.activity.notifyNewLevelEnter(this.activity, listLevel);
			break;
		}
		}
	}
}
