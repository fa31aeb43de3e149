package com.elvator.browser;

import android.view.View;
import android.widget.AdapterView;

import com.elvator.common.Announcer;
import com.elvator.common.ListItem;
import com.elvator.common.ListLevel;
import com.elvator.common.PrefStore;

final class OptionPicker {
    AdapterView.OnItemClickListener listener;
    final BrowserActivity activity;
    int kind;
    int mode;
    int[] values;
    int defaultValue;
    String prefKey;
    int[] codes;
    boolean[] checkedStates;
    int titleId;
    String suffix;

    OptionPicker(BrowserActivity activity, int kind, int defaultValue, String prefKey, int[] values, int[] codes, int titleId, String suffix) {
        this.activity = activity;
        this.kind = kind;
        this.mode = 1;
        this.values = values;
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
                // In the voice-role list the item id is a position into values, so it is mapped to
                // its value before the search below.
                int cmdStrId = ((ListItem) OptionPicker.this.activity.mItemList.get(position)).cmdStrId;
                if (OptionPicker.this.kind == R.string.voicerole) {
                    cmdStrId = OptionPicker.this.values[cmdStrId];
                }
                // The matching index picks the code to store. If no value matches, nothing is
                // stored, but the save, the cache reset and the return still run.
                for (int index = 0; index < OptionPicker.this.values.length; index++) {
                    if (OptionPicker.this.values[index] == cmdStrId) {
                        if (OptionPicker.this.mode == 0) {
                            PrefStore.getInstance().put(OptionPicker.this.prefKey, Boolean.valueOf(OptionPicker.this.checkedStates[index]));
                        } else if (OptionPicker.this.kind == R.string.voicerole) {
                            if (BrowserActivity.isHighBitSet(OptionPicker.this.codes[index])) {
                                if (!OptionPicker.this.activity.isPhoneAppNewEnough()) {
                                    Announcer.getInstance().speakPrompt("请安装最新版星光安卓后再试!");
                                    // Returns without saving and without leaving the level, so the
                                    // user stays on the list and can pick another role.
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
                PrefStore.getInstance();
                // This save runs on every pick that gets this far, including a pick that matched
                // no value.
                PrefStore.save();
                // The cached speech parameters are rebuilt on next use
                TtsParams.clearParams();
                Announcer.getInstance().speak("返回");
                OptionPicker.this.activity.notifyBackToPreviousLevel(OptionPicker.this.activity);
            }
        };
        // Voice roles use the activity's voice-setting listeners and no value array. Other kinds
        // list their values directly.
        ListLevel level = OptionPicker.this.kind == R.string.voicerole ? new ListLevel(null, this.listener, this.activity.voiceRoleProvider, this.activity.voiceRoleProvider) : new ListLevel(this.values, this.listener, null, null);
        level.setStrings(this.activity.getString(this.titleId), this.activity.getString(this.titleId) + this.suffix);
        this.activity.notifyNewLevelEnter(this.activity, level);
    }
}
