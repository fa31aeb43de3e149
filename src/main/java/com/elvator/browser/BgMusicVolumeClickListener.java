/*
 * Turns a click in the background-music volume list into a stored volume level. It then saves the
 * preferences, speaks a confirmation and returns to the previous list level.
 */
package com.elvator.browser;

import android.view.View;
import android.widget.AdapterView;

import com.elvator.common.Announcer;
import com.elvator.common.PrefStore;

final class BgMusicVolumeClickListener implements AdapterView.OnItemClickListener {
    private BrowserActivity activity;

    BgMusicVolumeClickListener(BrowserActivity activity) {
        this.activity = activity;
    }

    public final void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
        float volum;
        // The clicked position indexes voiceIndexIds, not mItemList. Ids v1 to v10 map to 0.1 to
        // 1.0 in steps of 0.1, so v3 gives 0.3f, and any id that matches none of them gives 0.0f.
        switch (activity.voiceIndexIds[pos]) {
        case R.string.v1:
            volum = 0.1f;
            break;
        case R.string.v10:
            volum = 1.0f;
            break;
        case R.string.v2:
            volum = 0.2f;
            break;
        case R.string.v3:
            volum = 0.3f;
            break;
        case R.string.v4:
            volum = 0.4f;
            break;
        case R.string.v5:
            volum = 0.5f;
            break;
        case R.string.v6:
            volum = 0.6f;
            break;
        case R.string.v7:
            volum = 0.7f;
            break;
        case R.string.v8:
            volum = 0.8f;
            break;
        case R.string.v9:
            volum = 0.9f;
            break;
        default:
            volum = 0.0f;
            break;
        }
        // Stores the level under BgMusicVolum and calls save, then clears TtsParams before the
        // confirmation is spoken and the level is left.
        PrefStore.getInstance().put("BgMusicVolum", Float.valueOf(volum));
        PrefStore.getInstance().save();
        TtsParams.clearParams();
        Announcer.getInstance().speak("设置成功！");
        activity.notifyBackToPreviousLevel(activity);
    }
}
