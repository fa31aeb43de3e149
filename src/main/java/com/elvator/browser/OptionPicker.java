/*
 * Opens a list level for one setting. When an entry is clicked, it writes the matching code to
 * PrefStore under prefKey, saves, drops the cached speech parameters and returns to the previous
 * level. labelIds and codes are parallel arrays: the clicked item's id is found in labelIds, and
 * the same index picks the code. The voice-role setting is handled apart. Its list comes from the
 * activity's voiceRoleProvider, its click ids are positions into labelIds, and roles passing
 * isHighBitSet are refused while the phone app is not new enough. show() builds the listener and
 * enters the level.
 */
package com.elvator.browser;

import android.view.View;
import android.widget.AdapterView;

import com.elvator.common.Announcer;
import com.elvator.common.ListLevel;
import com.elvator.common.PrefStore;

final class OptionPicker {
    AdapterView.OnItemClickListener listener;
    final BrowserActivity activity;
    int settingId;
    int mode;
    int[] labelIds;
    int defaultValue;
    String prefKey;
    int[] codes;
    boolean[] checkedStates;
    int titleId;
    String suffix;

    OptionPicker(BrowserActivity activity, int settingId, int defaultValue, String prefKey, int[] labelIds, int[] codes, int titleId, String suffix) {
        this.activity = activity;
        this.settingId = settingId;
        // mode is fixed to 1 here, so clicks take the codes branches. The boolean branch reads
        // checkedStates, which this constructor leaves null.
        this.mode = 1;
        this.labelIds = labelIds;
        this.defaultValue = defaultValue;
        this.prefKey = prefKey;
        this.codes = codes;
        this.checkedStates = null;
        this.titleId = titleId;
        this.suffix = suffix;
    }

    final void show() {
        this.listener = new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // In the voice-role list the item id is a position into labelIds, so it is mapped to
                // its label id before the search below.
                int cmdStrId = OptionPicker.this.activity.mItemList.get(position).cmdStrId;
                if (OptionPicker.this.settingId == R.string.voicerole) {
                    cmdStrId = OptionPicker.this.labelIds[cmdStrId];
                }
                // Linear search. When no label id matches, nothing is written, but the save, the
                // cache clear and the return below still run.
                for (int index = 0; index < OptionPicker.this.labelIds.length; index++) {
                    if (OptionPicker.this.labelIds[index] == cmdStrId) {
                        if (OptionPicker.this.mode == 0) {
                            PrefStore.getInstance().put(OptionPicker.this.prefKey, Boolean.valueOf(OptionPicker.this.checkedStates[index]));
                        } else if (OptionPicker.this.settingId == R.string.voicerole) {
                            // If codes[index] passes isHighBitSet and the app check fails, the
                            // prompt is spoken and the handler returns before anything is saved,
                            // so the level stays open.
                            if (BrowserActivity.isHighBitSet(OptionPicker.this.codes[index])) {
                                if (!OptionPicker.this.activity.isPhoneAppNewEnough()) {
                                    Announcer.getInstance().speakPrompt("请安装最新版星光安卓后再试!");
                                    return;
                                }
                            }
                            PrefStore.getInstance().put(OptionPicker.this.prefKey, Integer.valueOf(OptionPicker.this.codes[index]));
                        } else {
                            PrefStore.getInstance().put(OptionPicker.this.prefKey, Integer.valueOf(OptionPicker.this.codes[index]));
                        }
                        break;
                    }
                }
                PrefStore.save();
                // The cached speech parameters are rebuilt on next use
                TtsParams.clearParams();
                Announcer.getInstance().speak("返回");
                OptionPicker.this.activity.notifyBackToPreviousLevel(OptionPicker.this.activity);
            }
        };
        // Voice roles use the activity's voice-role provider and no id array. Other settings
        // list their labelIds directly.
        ListLevel level = OptionPicker.this.settingId == R.string.voicerole ? new ListLevel(null, this.listener, this.activity.voiceRoleProvider, this.activity.voiceRoleProvider) : new ListLevel(this.labelIds, this.listener, null, null);
        // The title string is used twice: plain as the first string, and with suffix appended as
        // the second.
        level.setStrings(this.activity.getString(this.titleId), this.activity.getString(this.titleId) + this.suffix);
        this.activity.notifyNewLevelEnter(this.activity, level);
    }
}
