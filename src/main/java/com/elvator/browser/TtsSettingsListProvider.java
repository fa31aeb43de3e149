/*
 * Rebuilds mItemList as the speech settings list, with one entry per id in ttsSettingIds, each
 * paired where possible with its current stored value as readable text. For each id it searches
 * the activity's eight OptionPicker fields for the one with the same settingId. It then reads the
 * preference under that picker's prefKey and formats it according to which of checkedStates, codes
 * and mode the picker has.
 */
package com.elvator.browser;

import com.elvator.common.ItemListProvider;
import com.elvator.common.ListItem;
import com.elvator.common.PrefStore;

final class TtsSettingsListProvider implements ItemListProvider {
    private BrowserActivity activity;

    TtsSettingsListProvider(BrowserActivity activity) {
        this.activity = activity;
    }

    public final void doSomethingWithItemList() {
        boolean storedFlag;
        String name;
        int storedValue;
        activity.mItemList.clear();

        // The while loop's bound of 8 must match this array's length.
        OptionPicker[] optionPickers = {activity.voiceRoleSetting, activity.vemodeSetting, activity.speakStyleSetting, activity.readDigitSetting, activity.readWordSetting, activity.voiceSpeedSetting, activity.volumeSetting, activity.pitchSetting};
        int[] settingIds = activity.ttsSettingIds;
        for (int i = 0; i < settingIds.length; i++) {
            int k = 0;
            // Linear search for the picker whose settingId equals the setting's string id. k stays 8
            // when none matches.
            while (k < 8) {
                if (settingIds[i] == optionPickers[k].settingId) {
                    int labelId;
                    String valueText;
                    // Pickers with neither checkedStates nor codes show the raw stored number, but
                    // only when mode is 1. For any other mode nothing is added, and because the
                    // loop still breaks with k below 8, the setting is left out of the list.
                    if (optionPickers[k].checkedStates == null && optionPickers[k].codes == null) {
                        if (optionPickers[k].mode == 1) {
                            storedValue = PrefStore.getInstance().get(optionPickers[k].prefKey, Integer.valueOf(optionPickers[k].defaultValue));
                            activity.mItemList.add(new ListItem(settingIds[i], activity.getString(settingIds[i]), String.valueOf(storedValue)));
                        }
                    } else if (optionPickers[k].mode != 0) {
                        // Coded pickers look up the stored int in codes and take the label from
                        // labelIds at the same index.
                        storedValue = PrefStore.getInstance().get(optionPickers[k].prefKey, Integer.valueOf(optionPickers[k].defaultValue));
                        name = activity.getString(settingIds[i]);
                        // -1 marks no match: if the stored value is not in codes, valueText
                        // becomes null. For example, with codes {0, 1, 2} and a stored 2, the
                        // label is labelIds[2].
                        labelId = -1;
                        for (int c = 0; c < optionPickers[k].codes.length; c++) {
                            if (optionPickers[k].codes[c] == storedValue) {
                                labelId = optionPickers[k].labelIds[c];
                                break;
                            }
                        }
                        valueText = labelId != -1 ? activity.getString(labelId) : null;
                        activity.mItemList.add(new ListItem(settingIds[i], name, valueText));
                    } else {
                        // Boolean pickers use defaultValue as an index into checkedStates.
                        // labelIds[0] labels true and labelIds[1] labels false.
                        storedFlag = PrefStore.getInstance().get(optionPickers[k].prefKey, Boolean.valueOf(optionPickers[k].checkedStates[optionPickers[k].defaultValue]));
                        name = activity.getString(settingIds[i]);
                        valueText = activity.getString(optionPickers[k].labelIds[storedFlag ? 0 : 1]);
                        activity.mItemList.add(new ListItem(settingIds[i], name, valueText));
                    }
                    // Breaking here leaves k below 8, which keeps the fallback below from adding a
                    // second entry for the same setting.
                    break;
                } else {
                    k++;
                }
            }
            // settings without a matching picker are listed without a value
            if (k == 8) {
                activity.mItemList.add(new ListItem(settingIds[i], activity.getString(settingIds[i])));
            }
        }
    }
}
